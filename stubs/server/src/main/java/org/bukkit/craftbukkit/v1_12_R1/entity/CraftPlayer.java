// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.plugin.Plugin;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.util.CraftChatMessage;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An online player. Everything it receives is printed by the server as "[<name>] <line>" with colour codes
 * stripped.
 */
public class CraftPlayer extends CraftHumanEntity implements Player {
    private final String name;
    private String displayName;
    private int level;
    private float exp;
    private int totalExperience;
    private double healthScale = 20;
    private boolean healthScaled;
    private float walkSpeed = 0.2f;
    private volatile boolean online = true;
    private boolean flying;
    private boolean sneaking;
    private boolean sprinting;
    private final List<Object[]> pluginMessages = Collections.synchronizedList(new ArrayList<>());

    public CraftPlayer(CraftServer server, String name, Location location) {
        super(server, EntityType.PLAYER, offlineUUID(name), location);
        this.name = name;
        this.displayName = name;
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    /** Prints one received line. */
    public void receive(String raw) {
        server.print("[" + name + "] " + raw);
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) {
            return;
        }
        for (String line : message.split("\n", -1)) {
            receive(line);
        }
    }

    /** Shows a JSON chat component (what tellraw sends) as one rendered line. */
    public void sendJsonMessage(String json) {
        receive(CraftChatMessage.render(json));
    }

    @Override
    public void openBook(ItemStack book) {
        if (book == null || book.getType() != Material.WRITTEN_BOOK) {
            throw new IllegalArgumentException("Only a WRITTEN_BOOK opens as a book");
        }
        ItemMeta meta = book.getItemMeta();
        List<String> pages = meta instanceof BookMeta ? ((BookMeta) meta).getPages() : new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            String page = pages.get(i);
            String text = CraftChatMessage.isJson(page) ? CraftChatMessage.render(page) : page.replace("\n", " | ");
            receive("book page " + (i + 1) + ": " + text);
        }
    }

    @Override
    protected void shown(InventoryView view) {
        receive("menu " + view.getTitle() + ":");
        ItemStack[] contents = view.getTopInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack item = contents[slot];
            if (item == null) {
                continue;
            }
            StringBuilder b = new StringBuilder("  slot ").append(slot).append(": ");
            ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
            b.append(meta != null && meta.hasDisplayName() ? meta.getDisplayName() : item.getType().name());
            if (item.getAmount() > 1) {
                b.append(" x").append(item.getAmount());
            }
            if (meta != null && meta.hasLore()) {
                b.append(" [").append(String.join(" | ", meta.getLore())).append(']');
            }
            receive(b.toString());
        }
    }

    /**
     * Clicks a raw slot of the open view with a click type (the host's own member: the console's click verb):
     * fires InventoryClickEvent; unless a listener cancels it, the item leaves the slot for the cursor.
     */
    public InventoryClickEvent click(int rawSlot, ClickType type) {
        InventoryView view = getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        server.getPluginManager().callEvent(event);
        ItemStack item = event.getCurrentItem();
        ItemMeta meta = item != null && item.hasItemMeta() ? item.getItemMeta() : null;
        String what = item == null ? "nothing" : meta != null && meta.hasDisplayName() ? meta.getDisplayName() : item.getType().name();
        if (event.isCancelled()) {
            receive((type == ClickType.LEFT ? "" : type.name().toLowerCase(Locale.ROOT) + " ") + "click on slot " + rawSlot + " of " + view.getTitle() + " cancelled: " + what + " stays");
        } else {
            event.setCurrentItem(null);
            receive("took " + what + " from slot " + rawSlot + " of " + view.getTitle());
        }
        return event;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean value) {
        this.flying = value;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        this.sneaking = sneak;
    }

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    /** Shown as "title: <title>" plus " | <subtitle>" when there is one. */
    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        String t = title == null ? "" : title;
        receive("title: " + t + (subtitle == null || subtitle.isEmpty() ? "" : " | " + subtitle));
    }

    /** Shown as "sound: <sound>", what the player hears. */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored, and a null sound throws, where CraftBukkit
        // returns without playing anything.
        receive("sound: " + sound.name());
    }

    /** Records the message (see getPluginMessages); the channel must be registered as outgoing for the plug-in. */
    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        // Throws IllegalArgumentException, where Bukkit's messenger check throws
        // ChannelNotRegisteredException, and the message is recorded even when the client never
        // registered the channel, which CraftBukkit skips.
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Channel " + channel
                    + " is not registered as outgoing for " + source.getName());
        }
        pluginMessages.add(new Object[]{channel, message.clone()});
    }

    /** The plug-in messages sent to this player, each {channel, bytes}. */
    public List<Object[]> getPluginMessages() {
        synchronized (pluginMessages) {
            return new ArrayList<>(pluginMessages);
        }
    }

    @Override
    public void kickPlayer(String message) {
        server.kick(this, message);
    }

    @Override
    public void chat(String message) {
        server.chat(this, message);
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    /** Adds experience, levelling up as 1.12 does (the host's own member: the console's exp verb). */
    public void giveExp(int amount) {
        totalExperience += amount;
        exp += (float) amount / expToLevel();
        while (exp >= 1) {
            exp = (exp - 1) * expToLevel();
            level++;
            exp /= expToLevel();
        }
    }

    private int expToLevel() {
        return level >= 30 ? 9 * level - 158 : level >= 15 ? 5 * level - 38 : 2 * level + 7;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    @Override
    public double getHealthScale() {
        return healthScale;
    }

    @Override
    public void setHealthScale(double scale) {
        if (scale <= 0) {
            throw new IllegalArgumentException("The health scale must be above zero");
        }
        this.healthScale = scale;
        this.healthScaled = true;
    }

    @Override
    public boolean isHealthScaled() {
        return healthScaled;
    }

    @Override
    public void setHealthScaled(boolean scale) {
        this.healthScaled = scale;
    }

    @Override
    public float getWalkSpeed() {
        return walkSpeed;
    }

    @Override
    public void setWalkSpeed(float value) {
        if (value < -1 || value > 1) {
            throw new IllegalArgumentException(value + " is too high");
        }
        this.walkSpeed = value;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /** Marks the player gone (the server does this on quit). */
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(name, value);
    }

    /** Fires PlayerTeleportEvent; moves unless cancelled; PlayerChangedWorldEvent when the world changed. */
    @Override
    public boolean teleport(Location target, PlayerTeleportEvent.TeleportCause cause) {
        if (dead || target == null || target.getWorld() == null) {
            return false;
        }
        // Unlike CraftBukkit, this does not close an open inventory other than the player's own,
        // and a vehicle or passengers do not stop the teleport.
        Location from = getLocation();
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, from, target.clone(), cause);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getTo() == null) {
            return false;
        }
        moveTo(event.getTo());
        return true;
    }

    private void moveTo(Location to) {
        World fromWorld = getWorld();
        setLocation(to);
        if (fromWorld != to.getWorld()) {
            server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, fromWorld));
        }
    }

    /** PlayerDeathEvent (its message goes to everyone), drops, then a respawn on the next tick unless a listener healed it. */
    @Override
    protected void die() {
        dead = true;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : getInventory().getContents()) {
            if (item != null) {
                drops.add(item);
            }
        }
        Entity killer = getKiller();
        // A plain English line, where the game picks its own death message for each cause, such as
        // being slain by a mob.
        String message = killer == null ? name + " died" : name + " fell to " + killer.getName();
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, Math.min(level * 7, 100), message);
        boolean keep = "true".equals(getWorld().getGameRuleValue("keepInventory"));
        event.setKeepInventory(keep);
        event.setKeepLevel(keep);
        server.getPluginManager().callEvent(event);
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) {
            // Sent whatever the showDeathMessages game rule says, while the game checks that rule
            // first.
            server.broadcastMessage(event.getDeathMessage());
        }
        if (!event.getKeepInventory()) {
            getInventory().clear();
            for (ItemStack drop : event.getDrops()) {
                ((CraftWorld) getWorld()).dropItem(getLocation(), drop);
            }
        }
        if (!event.getKeepLevel()) {
            level = 0;
            exp = 0;
            totalExperience = 0;
        }
        // a listener that gave the health back keeps the player alive where it stands
        if (getHealth() > 0) {
            dead = false;
            return;
        }
        // Respawns by itself on a later tick, while in the game a dead player stays dead until its
        // client asks to respawn.
        server.respawnLater(this);
    }

    /** Back at the main world's spawn (PlayerRespawnEvent may move it), alive at full health. */
    public void respawn() {
        if (!dead || !online) {
            return;
        }
        // Always the main world's spawn, while the game offers the bed spawn first when the player
        // has one.
        PlayerRespawnEvent event = new PlayerRespawnEvent(this, server.getWorlds().get(0).getSpawnLocation(), false);
        server.getPluginManager().callEvent(event);
        revive();
        moveTo(event.getRespawnLocation());
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
