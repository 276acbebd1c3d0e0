// Stand-in for the Bukkit API (org.bukkit.Server): only the members this project calls.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();

    String getBukkitVersion();

    Logger getLogger();

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    Player getPlayer(String name);

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    Entity getEntity(UUID id);

    World getWorld(String name);

    World getWorld(UUID id);

    List<World> getWorlds();

    Inventory createInventory(InventoryHolder holder, int size, String title);

    boolean isPrimaryThread();

    ConsoleCommandSender getConsoleSender();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    int broadcastMessage(String message);

    File getWorldContainer();

    World createWorld(WorldCreator creator);

    boolean unloadWorld(World world, boolean save);

    void savePlayers();

    GameMode getDefaultGameMode();

    Messenger getMessenger();
}
