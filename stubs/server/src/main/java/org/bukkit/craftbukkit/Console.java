// Stand-in for the server console (CraftBukkit's org.bukkit.craftbukkit package): what the console and the tests drive.
package org.bukkit.craftbukkit;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.NBTTagList;
import net.minecraft.server.v1_12_R1.NBTTagString;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftItem;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.util.Vector;

/**
 * Starts a server with plug-in files and stand-in plug-ins, runs console lines and keeps what was
 * printed. A line is a console command, or one of: join &lt;player&gt;, quit &lt;player&gt;,
 * as &lt;player&gt; &lt;command line&gt;, chat &lt;player&gt; &lt;text&gt;, click &lt;player&gt; &lt;slot&gt; [type], wait &lt;seconds&gt;, stop;
 * the items and combat verbs give, spawn, attack, shoot, block (see {@link #combat}).
 */
public final class Console {
    private final CraftServer server;

    private Console(CraftServer server) {
        this.server = server;
    }

    /**
     * Starts the server in serverDir with the plug-ins in pluginFiles (jars or classes directories) and
     * the stand-in plug-ins named in standIns (found as standins/&lt;Name&gt;/plugin.yml on the class path).
     */
    public static Console start(File serverDir, List<File> pluginFiles, List<String> standIns) {
        List<SimplePluginManager.Source> sources = new ArrayList<>();
        for (String name : standIns) {
            sources.add(standIn(name));
        }
        for (File f : pluginFiles) {
            sources.add(new SimplePluginManager.Source(f.getAbsoluteFile(), "plugin.yml"));
        }
        CraftServer server = new CraftServer(serverDir, true);
        server.start(sources);
        return new Console(server);
    }

    private static SimplePluginManager.Source standIn(String name) {
        String path = "standins/" + name + "/plugin.yml";
        URL url = Console.class.getClassLoader().getResource(path);
        if (url == null) {
            throw new IllegalArgumentException("No stand-in plug-in named " + name + " (no " + path + " on the class path)");
        }
        try {
            File root;
            if ("jar".equals(url.getProtocol())) {
                String spec = url.getPath();
                root = new File(new URL(spec.substring(0, spec.indexOf("!/"))).toURI());
            } else {
                root = new File(url.toURI()).getParentFile().getParentFile().getParentFile();
            }
            return new SimplePluginManager.Source(root, path);
        } catch (URISyntaxException | java.net.MalformedURLException e) {
            throw new IllegalArgumentException("Cannot locate stand-in plug-in " + name + " at " + url, e);
        }
    }

    /** Runs one console line on the main thread; returns the lines printed meanwhile (and in the next tick). */
    public List<String> run(String line) {
        int before = server.getOutputSize();
        String trimmed = line.trim();
        if (trimmed.isEmpty()) {
            return new ArrayList<>();
        }
        String[] parts = trimmed.split(" ", 2);
        String verb = parts[0].toLowerCase(Locale.ROOT);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        try {
            switch (verb) {
                case "wait":
                    Thread.sleep((long) (Double.parseDouble(rest) * 1000));
                    return server.getOutputSince(before);
                case "stop":
                    server.shutdown();
                    return server.getOutputSince(before);
                case "join":
                    server.callOnMain(() -> server.join(rest));
                    break;
                case "quit": {
                    CraftPlayer p = online(rest);
                    if (p != null) {
                        server.callOnMain(() -> {
                            server.quit(p);
                            return null;
                        });
                    }
                    break;
                }
                case "as": {
                    String[] who = rest.split(" ", 2);
                    CraftPlayer p = online(who[0]);
                    if (p != null && who.length > 1) {
                        String command = who[1].trim();
                        p.chat(command.startsWith("/") ? command : "/" + command);
                    }
                    break;
                }
                case "chat": {
                    String[] who = rest.split(" ", 2);
                    CraftPlayer p = online(who[0]);
                    if (p != null && who.length > 1) {
                        p.chat(who[1]);
                    }
                    break;
                }
                case "click": {
                    // click <player> <slot> [type]: the type is a ClickType name (left, right, shift_right, ...).
                    String[] who = rest.split(" +");
                    CraftPlayer p = online(who[0]);
                    if (p != null && who.length > 1) {
                        ClickType type = who.length > 2 ? ClickType.valueOf(who[2].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
                        server.callOnMain(() -> p.click(Integer.parseInt(who[1]), type));
                    }
                    break;
                }
                case "give":
                case "hold":
                case "world":
                case "exp":
                case "drop":
                case "pickup":
                case "break-item":
                case "close":
                case "swap":
                case "mob":
                case "status":
                    server.callOnMain(() -> {
                        playerAction(verb, rest);
                        return null;
                    });
                    break;
                case "spawn":
                case "attack":
                case "shoot":
                case "block":
                    server.callOnMain(() -> {
                        combat(verb, rest);
                        return null;
                    });
                    break;
                case "move":
                case "tp":
                case "where":
                    server.callOnMain(() -> {
                        movement(verb, rest);
                        return null;
                    });
                    break;
                case "break":
                case "place":
                case "summon":
                case "particles":
                    server.callOnMain(() -> {
                        blockAction(verb, rest);
                        return null;
                    });
                    break;
                case "plugin-message": {
                    // plugin-message <player> <channel> <payload>: the payload (UTF-8 text) arrives on the channel through
                    // the player's connection, as a BungeeCord proxy sends it; plugin-message <player> prints the plug-in
                    // messages the server sent through that player, each as its channel and its bytes as UTF-8 text.
                    String[] a = rest.split(" ", 3);
                    CraftPlayer p = online(a[0]);
                    if (p != null) {
                        server.callOnMain(() -> {
                            if (a.length > 2) {
                                server.getMessenger().dispatchIncomingMessage(p, a[1], a[2].getBytes(java.nio.charset.StandardCharsets.UTF_8));
                            } else {
                                for (Object[] m : p.getPluginMessages()) {
                                    server.print(p.getName() + " was sent on " + m[0] + ": "
                                            + new String((byte[]) m[1], java.nio.charset.StandardCharsets.UTF_8));
                                }
                            }
                            return null;
                        });
                    }
                    break;
                }
                case "permission":
                case "nbt":
                    server.callOnMain(() -> {
                        permissionOrTag(verb, rest);
                        return null;
                    });
                    break;
                case "look":
                case "sneak":
                    server.callOnMain(() -> {
                        lookOrSneak(verb, rest);
                        return null;
                    });
                    break;
                case "use":
                    server.callOnMain(() -> {
                        use(rest);
                        return null;
                    });
                    break;
                default:
                    server.callOnMain(() -> server.dispatchCommand(server.getConsoleSender(), trimmed));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            server.getLogger().log(Level.SEVERE, "Error running console line '" + trimmed + "'", e);
        }
        if (server.isRunning()) {
            server.awaitTicks(2);
        }
        return server.getOutputSince(before);
    }

    // ---- a player's item, world and experience actions, and a named mob with equipment ----

    /** Runs one of the verbs above on the main thread, firing the events a real server fires for it. */
    private void playerAction(String verb, String rest) {
        if (verb.equals("mob")) {
            spawnMob(rest);
            return;
        }
        String[] args = rest.split(" ", 2);
        CraftPlayer p = online(args[0]);
        String more = args.length > 1 ? args[1].trim() : "";
        if (p == null) {
            return;
        }
        PlayerInventory inv = p.getInventory();
        PluginManager pm = server.getPluginManager();
        switch (verb) {
            case "status":
                // what the player's screen shows: the health bar, speed, level and the held item
                server.print(String.format(Locale.ROOT, "%s: health %.1f/%.1f%s, walk speed %.3f, level %d, world %s, slot %d: %s",
                        p.getName(), p.getHealth(), p.getMaxHealth(),
                        p.isHealthScaled() ? " (shown as " + p.getHealthScale() + ")" : "", p.getWalkSpeed(), p.getLevel(),
                        p.getWorld().getName(), inv.getHeldItemSlot(), describe(inv.getItemInMainHand())));
                break;
            case "give": {
                String[] slotAndItem = more.split(" ", 2);
                ItemStack item = item(slotAndItem.length > 1 ? slotAndItem[1] : "");
                equip(p.getEquipment(), inv, slotAndItem[0], item);
                server.print("Gave " + p.getName() + " " + describe(item) + " in slot " + slotAndItem[0]);
                break;
            }
            case "hold":
                // each slot is selected in turn within one tick, as fast as a client can scroll
                for (String slot : more.split(" +")) {
                    int next = Integer.parseInt(slot);
                    if (!p.isOnline()) {
                        return;
                    }
                    PlayerItemHeldEvent event = new PlayerItemHeldEvent(p, inv.getHeldItemSlot(), next);
                    pm.callEvent(event);
                    if (!event.isCancelled()) {
                        inv.setHeldItemSlot(next);
                    }
                }
                if (p.isOnline()) {
                    server.print(p.getName() + " holds slot " + inv.getHeldItemSlot() + ": " + describe(inv.getItemInMainHand()));
                }
                break;
            case "world": {
                World world = server.getOrCreateWorld(more);
                if (p.teleport(world.getSpawnLocation(), PlayerTeleportEvent.TeleportCause.COMMAND)) {
                    server.print(p.getName() + " is now in world " + p.getWorld().getName());
                }
                break;
            }
            case "exp": {
                PlayerExpChangeEvent event = new PlayerExpChangeEvent(p, Integer.parseInt(more));
                pm.callEvent(event);
                p.giveExp(event.getAmount());
                server.print(p.getName() + " gains " + event.getAmount() + " experience (level " + p.getLevel()
                        + ", total " + p.getTotalExperience() + ")");
                break;
            }
            case "drop": {
                ItemStack held = inv.getItemInMainHand();
                if (held.getType() == Material.AIR) {
                    server.print(p.getName() + " holds nothing to drop");
                    return;
                }
                inv.setItemInMainHand(null);
                CraftItem drop = new CraftItem(server, UUID.randomUUID(), p.getLocation(), held);
                PlayerDropItemEvent event = new PlayerDropItemEvent(p, drop);
                pm.callEvent(event);
                if (event.isCancelled()) {
                    inv.setItemInMainHand(held);
                    return;
                }
                ((CraftWorld) p.getWorld()).spawn(drop);
                server.print(p.getName() + " drops " + describe(held));
                break;
            }
            case "pickup": {
                CraftItem nearest = null;
                for (Entity e : p.getWorld().getEntities()) {
                    if (e instanceof CraftItem && (nearest == null || e.getLocation().distanceSquared(p.getLocation())
                            < nearest.getLocation().distanceSquared(p.getLocation()))) {
                        nearest = (CraftItem) e;
                    }
                }
                if (nearest == null || inv.firstEmpty() == -1) {
                    server.print(nearest == null ? "No item lies in " + p.getName() + "'s world" : p.getName() + "'s inventory is full");
                    return;
                }
                PlayerPickupItemEvent event = new PlayerPickupItemEvent(p, nearest, 0);
                pm.callEvent(event);
                if (!event.isCancelled()) {
                    inv.addItem(nearest.getItemStack());
                    nearest.remove();
                    server.print(p.getName() + " picks up " + describe(nearest.getItemStack()));
                }
                break;
            }
            case "break-item": {
                ItemStack held = inv.getItemInMainHand();
                if (held.getType() == Material.AIR) {
                    server.print(p.getName() + " holds nothing to break");
                    return;
                }
                pm.callEvent(new PlayerItemBreakEvent(p, held));
                inv.setItemInMainHand(null);
                server.print(p.getName() + "'s " + describe(held) + " broke");
                break;
            }
            case "close": {
                // closing again and again within one tick, as a client sending many close packets
                int times = more.isEmpty() ? 1 : Integer.parseInt(more);
                for (int i = 0; i < times && p.isOnline(); i++) {
                    p.closeWindow();
                }
                break;
            }
            case "swap": {
                PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(p, inv.getItemInOffHand(), inv.getItemInMainHand());
                pm.callEvent(event);
                if (!event.isCancelled()) {
                    inv.setItemInMainHand(event.getMainHandItem());
                    inv.setItemInOffHand(event.getOffHandItem());
                    server.print(p.getName() + " swaps hands: " + describe(inv.getItemInMainHand()) + " in the main hand");
                }
                break;
            }
            default:
                break;
        }
    }

    // ---- a player walking or teleported within or between worlds, and where each player is ----

    /**
     * move &lt;player&gt; &lt;x&gt; &lt;y&gt; &lt;z&gt; walks in its world (PlayerMoveEvent; a cancelled move stays);
     * tp &lt;player&gt; &lt;x&gt; &lt;y&gt; &lt;z&gt; [world] as /tp does (PlayerTeleportEvent, cause COMMAND);
     * where: each online player's world, position and game mode.
     */
    private void movement(String verb, String rest) {
        if (verb.equals("where")) {
            for (Player p : server.getOnlinePlayers()) {
                server.print(p.getName() + " is in world " + p.getWorld().getName() + " at " + position(p.getLocation())
                        + ", " + p.getGameMode().name().toLowerCase(Locale.ROOT));
            }
            return;
        }
        String[] args = rest.split(" +");
        CraftPlayer p = online(args[0]);
        if (p == null || args.length < 4) {
            return;
        }
        org.bukkit.Location from = p.getLocation();
        org.bukkit.Location to = from.clone();
        if (args.length > 4) {
            World world = server.getWorld(args[4]);
            if (world == null) {
                server.print("No world " + args[4]);
                return;
            }
            to.setWorld(world);
        }
        to.setX(Double.parseDouble(args[1]));
        to.setY(Double.parseDouble(args[2]));
        to.setZ(Double.parseDouble(args[3]));
        if (verb.equals("tp")) {
            if (p.teleport(to, PlayerTeleportEvent.TeleportCause.COMMAND)) {
                server.print("Teleported " + p.getName() + " to " + p.getWorld().getName() + " " + position(p.getLocation()));
            } else {
                server.print(p.getName() + " was not teleported");
            }
            return;
        }
        PlayerMoveEvent event = new PlayerMoveEvent(p, from, to);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            p.setLocation(event.getTo());
        }
        server.print(p.getName() + (event.isCancelled() ? " cannot move, stays at " : " moves to ") + position(p.getLocation()));
    }

    private static String position(org.bukkit.Location l) {
        return String.format(Locale.ROOT, "%.1f %.1f %.1f", l.getX(), l.getY(), l.getZ());
    }

    // ---- a player breaking or placing a block, a mob summoned into a player's world, the particles a player sees ----

    /**
     * break &lt;player&gt; &lt;x&gt; &lt;y&gt; &lt;z&gt;: breaks the block there (BlockBreakEvent; unless cancelled it turns to air and
     * drops itself, unless the event took its drops). place &lt;player&gt; &lt;x&gt; &lt;y&gt; &lt;z&gt;: places the held block there
     * (BlockPlaceEvent; a cancelled place is undone, else one item leaves the hand). summon &lt;player&gt; &lt;type&gt; &lt;x&gt;
     * &lt;y&gt; &lt;z&gt; [name]: a mob at that position of the player's world (EntitySpawnEvent). particles &lt;player&gt;: the
     * particles shown within 32 blocks of the player in the last two seconds, one line per cluster.
     */
    private void blockAction(String verb, String rest) {
        String[] a = rest.split(" +", verb.equals("summon") ? 6 : 4);
        CraftPlayer p = online(a[0]);
        if (p == null) {
            return;
        }
        if (verb.equals("particles")) {
            showParticles(p);
            return;
        }
        int at = verb.equals("summon") ? 2 : 1;
        if (a.length < at + 3) {
            server.print(verb + " <player> " + (verb.equals("summon") ? "<type> <x> <y> <z> [name]" : "<x> <y> <z>"));
            return;
        }
        org.bukkit.Location to = new org.bukkit.Location(p.getWorld(), Double.parseDouble(a[at]), Double.parseDouble(a[at + 1]),
                Double.parseDouble(a[at + 2]));
        if (verb.equals("summon")) {
            EntityType type = EntityType.fromName(a[1]);
            if (type == null || !type.isAlive() || type == EntityType.PLAYER) {
                server.print("No mob type " + a[1]);
                return;
            }
            CraftLivingEntity mob = new CraftLivingEntity(server, type, UUID.randomUUID(), to);
            if (a.length > 5) {
                mob.setCustomName(a[5].trim());
            }
            ((CraftWorld) p.getWorld()).spawn(mob);
            server.print(mob.isValid() ? "Summoned " + type + " " + mob.getName() + " (" + mob.getUniqueId() + ") at "
                    + position(to) + " in " + to.getWorld().getName() : "The spawn of " + type.getName() + " was cancelled");
            return;
        }
        org.bukkit.block.Block block = to.getBlock();
        String where = block.getX() + " " + block.getY() + " " + block.getZ();
        if (verb.equals("break")) {
            Material type = block.getType();
            if (type == Material.AIR) {
                server.print("There is no block at " + where);
                return;
            }
            BlockBreakEvent event = new BlockBreakEvent(block, p);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                server.print(p.getName() + " cannot break " + type + " at " + where);
                return;
            }
            block.setType(Material.AIR);
            if (event.isDropItems() && p.getGameMode() != GameMode.CREATIVE) {
                // A real server drops what the block's drop rules give (stone gives cobblestone);
                // here the block always drops one item of its own type.
                p.getWorld().dropItem(block.getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
            }
            server.print(p.getName() + " breaks " + type + " at " + where + (event.isDropItems() ? "" : " (no drops)"));
            return;
        }
        ItemStack held = p.getInventory().getItemInMainHand();
        if (!held.getType().isBlock() || held.getType() == Material.AIR) {
            server.print(p.getName() + " holds no block to place");
            return;
        }
        Material before = block.getType();
        Material type = held.getType();
        byte data = block.getData();
        block.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(block, held, p);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            block.setType(before);
            block.setData(data);
            server.print(p.getName() + " cannot place " + type + " at " + where);
            return;
        }
        if (p.getGameMode() != GameMode.CREATIVE) {
            held.setAmount(held.getAmount() - 1);
            p.getInventory().setItemInMainHand(held.getAmount() > 0 ? held : null);
        }
        server.print(p.getName() + " places " + type + " at " + where);
    }

    /** Points of one particle less than a step apart form one cluster, printed as the box around it. */
    private void showParticles(CraftPlayer p) {
        List<Object[]> clusters = new ArrayList<>(); // particle, minX, minY, minZ, maxX, maxY, maxZ
        for (CraftWorld.ShownParticle shown : ((CraftWorld) p.getWorld()).recentParticles()) {
            org.bukkit.Location l = shown.location;
            if (l.distanceSquared(p.getLocation()) <= 32 * 32) {
                clusters.add(new Object[]{shown.particle, l.getX(), l.getY(), l.getZ(), l.getX(), l.getY(), l.getZ()});
            }
        }
        boolean merged = true;
        while (merged) {
            merged = false;
            for (int i = 0; i < clusters.size() && !merged; i++) {
                for (int j = i + 1; j < clusters.size() && !merged; j++) {
                    Object[] a = clusters.get(i);
                    Object[] b = clusters.get(j);
                    merged = a[0] == b[0];
                    for (int k = 1; k < 4 && merged; k++) {
                        merged = (double) b[k] <= (double) a[k + 3] + 0.3 && (double) a[k] <= (double) b[k + 3] + 0.3;
                    }
                    if (merged) {
                        for (int k = 1; k < 4; k++) {
                            a[k] = Math.min((double) a[k], (double) b[k]);
                            a[k + 3] = Math.max((double) a[k + 3], (double) b[k + 3]);
                        }
                        clusters.remove(j);
                    }
                }
            }
        }
        if (clusters.isEmpty()) {
            server.print(p.getName() + " sees no particles");
        }
        for (Object[] c : clusters) {
            server.print(String.format(Locale.ROOT, "%s sees %s particles from %.1f %.1f %.1f to %.1f %.1f %.1f", p.getName(), c[0],
                    c[1], c[2], c[3], c[4], c[5], c[6]));
        }
    }

    // ---- a permission given as a permissions plug-in does, and an item tag written as /give with a data tag does ----

    /** permission &lt;player&gt; &lt;node&gt; [true|false]; nbt &lt;player&gt; &lt;key&gt; &lt;line&gt; [| line ...] on the held item. */
    private void permissionOrTag(String verb, String rest) {
        String[] args = rest.split(" ", 3);
        CraftPlayer p = online(args[0]);
        if (p == null || args.length < (verb.equals("nbt") ? 3 : 2)) {
            return;
        }
        if (verb.equals("permission")) {
            boolean value = args.length < 3 || Boolean.parseBoolean(args[2].trim());
            p.addAttachment(null, args[1], value);
            server.print("Set permission " + args[1] + " to " + value + " for " + p.getName());
            return;
        }
        if (p.getInventory().getItemInMainHand().getType() == Material.AIR) {
            server.print(p.getName() + " holds nothing to tag");
            return;
        }
        net.minecraft.server.v1_12_R1.ItemStack nms = CraftItemStack.asNMSCopy(p.getInventory().getItemInMainHand());
        NBTTagCompound tag = nms.hasTag() ? nms.getTag() : new NBTTagCompound();
        NBTTagList list = new NBTTagList();
        for (String line : args[2].split("\\|")) {
            list.add(new NBTTagString(line.trim()));
        }
        tag.set(args[1], list);
        nms.setTag(tag);
        p.getInventory().setItemInMainHand(CraftItemStack.asBukkitCopy(nms));
        server.print("Set tag " + args[1] + " of " + p.getName() + "'s held item to " + list);
    }

    /** look &lt;player&gt; &lt;x&gt; &lt;y&gt; &lt;z&gt;: the block the player sees there; sneak &lt;player&gt; on|off. */
    private void lookOrSneak(String verb, String rest) {
        String[] args = rest.split(" +");
        CraftPlayer p = online(args[0]);
        if (p == null || args.length < (verb.equals("look") ? 4 : 2)) {
            return;
        }
        if (verb.equals("sneak")) {
            PlayerToggleSneakEvent event = new PlayerToggleSneakEvent(p, args[1].equals("on"));
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                p.setSneaking(event.isSneaking());
            }
            server.print(p.getName() + (p.isSneaking() ? " sneaks" : " stands up"));
            return;
        }
        Block b = p.getWorld().getBlockAt(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
        server.print(p.getName() + " sees " + b.getType() + " at " + b.getX() + " " + b.getY() + " " + b.getZ());
    }

    // ---- a player using the held item on a block or in the air, and walking to a position ----

    /**
     * use &lt;player&gt; left|right [&lt;x&gt; &lt;y&gt; &lt;z&gt;]: clicks with the held item on the block there, or in the air
     * (PlayerInteractEvent).
     */
    private void use(String rest) {
        String[] a = rest.split(" +");
        CraftPlayer p = online(a[0]);
        if (p == null) {
            return;
        }
        if (a.length != 2 && a.length != 5) {
            server.print("use <player> left|right [<x> <y> <z>]");
            return;
        }
        Location to = a.length == 5 ? new Location(p.getWorld(), Double.parseDouble(a[2]), Double.parseDouble(a[3]),
                Double.parseDouble(a[4]), p.getLocation().getYaw(), p.getLocation().getPitch()) : null;
        boolean left = a[1].equalsIgnoreCase("left");
        ItemStack held = p.getInventory().getItemInMainHand();
        Block block = to == null ? null : p.getWorld().getBlockAt(to);
        Action action = block == null ? (left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR)
                : (left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK);
        if (action == Action.RIGHT_CLICK_AIR && held.getType() == Material.AIR) {
            server.print(p.getName() + " has nothing in hand to use");
            return;
        }
        PlayerInteractEvent event = new PlayerInteractEvent(p, action, held.getType() == Material.AIR ? null : held, block,
                block == null ? null : BlockFace.UP);
        server.getPluginManager().callEvent(event);
        server.print(p.getName() + " uses " + describe(held) + (block == null ? " in the air" : " on " + block.getType() + " at "
                + block.getX() + ", " + block.getY() + ", " + block.getZ()) + (event.isCancelled() ? " (cancelled)" : ""));
    }

    /** mob <type> <name> [; <slot> <material> [name] [| lore ...]]...: named and equipped before it spawns. */
    private void spawnMob(String rest) {
        String[] parts = rest.split(";");
        String[] typeAndName = parts[0].trim().split(" ", 2);
        EntityType type = EntityType.fromName(typeAndName[0]);
        if (type == null || !type.isAlive() || type == EntityType.PLAYER) {
            server.print("No mob type " + typeAndName[0]);
            return;
        }
        CraftWorld world = (CraftWorld) server.getWorlds().get(0);
        CraftLivingEntity mob = new CraftLivingEntity(server, type, UUID.randomUUID(), world.getSpawnLocation());
        if (typeAndName.length > 1) {
            mob.setCustomName(typeAndName[1].trim());
        }
        for (int i = 1; i < parts.length; i++) {
            String[] slotAndItem = parts[i].trim().split(" ", 2);
            equip(mob.getEquipment(), null, slotAndItem[0], item(slotAndItem.length > 1 ? slotAndItem[1] : ""));
        }
        world.spawn(mob);
        server.print("Spawned " + type + " " + mob.getName() + " (" + mob.getUniqueId() + ")");
    }

    /** &lt;material&gt; [name] [| lore line | lore line ...]; "§|" stays in its line */
    private static ItemStack item(String spec) {
        String[] parts = spec.split("(?<!§)\\|", -1);
        String[] materialAndName = parts[0].trim().split(" ", 2);
        Material material = Material.matchMaterial(materialAndName[0]);
        if (material == null) {
            throw new IllegalArgumentException("No material " + materialAndName[0]);
        }
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        if (materialAndName.length > 1 && !materialAndName[1].trim().isEmpty()) {
            meta.setDisplayName(materialAndName[1].trim());
        }
        if (parts.length > 1) {
            List<String> lore = new ArrayList<>();
            for (int i = 1; i < parts.length; i++) {
                lore.add(parts[i].trim());
            }
            meta.setLore(lore);
        }
        item.setItemMeta(meta);
        return item;
    }

    /** slot: hand|offhand|head|chest|legs|feet, or an inventory index when there is an inventory. */
    private static void equip(EntityEquipment equipment, PlayerInventory inv, String slot, ItemStack item) {
        switch (slot.toLowerCase(Locale.ROOT)) {
            case "hand":
                equipment.setItemInMainHand(item);
                break;
            case "offhand":
                equipment.setItemInOffHand(item);
                break;
            case "head":
                equipment.setHelmet(item);
                break;
            case "chest":
                equipment.setChestplate(item);
                break;
            case "legs":
                equipment.setLeggings(item);
                break;
            case "feet":
                equipment.setBoots(item);
                break;
            default:
                if (inv == null) {
                    throw new IllegalArgumentException("No slot " + slot);
                }
                inv.setItem(Integer.parseInt(slot), item);
        }
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        return meta != null && meta.hasDisplayName() ? meta.getDisplayName() : item.getType().name();
    }

    private CraftPlayer online(String name) {
        CraftPlayer p = (CraftPlayer) server.getPlayerExact(name);
        if (p == null) {
            server.print("No player named " + name + " is online");
        }
        return p;
    }

    // ---- items and combat: give, spawn, attack, shoot, block ----

    /**
     * give &lt;player&gt; &lt;hand|offhand|head|chest|legs|feet&gt; &lt;material&gt; [name] [| lore | lore]: the player
     * puts the item into that slot in its inventory screen and closes it (InventoryCloseEvent).
     * spawn &lt;type&gt; [name]: a mob three blocks east of the spawn point (EntitySpawnEvent).
     * attack &lt;attacker&gt; &lt;target&gt;: a melee hit for the attacker's attack damage (EntityDamageByEntityEvent).
     * shoot &lt;shooter&gt; &lt;target&gt;: a fully drawn bow (EntityShootBowEvent), then the arrow hits the target.
     * block &lt;player&gt; on|off: the player raises (with a shield in a hand) or lowers its shield.
     * An entity is named by a player's name or a mob's name.
     */
    private void combat(String verb, String rest) {
        String[] a = rest.split(" ", 3);
        if (verb.equals("spawn")) {
            EntityType type = EntityType.fromName(a[0]);
            if (type == null || !type.isAlive()) {
                server.print("Unknown mob type " + a[0]);
                return;
            }
            World world = server.getWorlds().get(0);
            Entity mob = world.spawnEntity(world.getSpawnLocation().add(3, 0, 0), type);
            if (a.length > 1) {
                mob.setCustomName(rest.substring(a[0].length()).trim());
            }
            server.print(mob.isValid() ? "Spawned " + mob.getName() : "The spawn of " + type.getName() + " was cancelled");
            return;
        }
        if (verb.equals("block")) {
            CraftPlayer player = online(a[0]);
            boolean on = a.length > 1 && a[1].equalsIgnoreCase("on");
            if (player != null && on && player.getInventory().getItemInMainHand().getType() != Material.SHIELD
                    && player.getInventory().getItemInOffHand().getType() != Material.SHIELD) {
                server.print(player.getName() + " has no shield in hand");
            } else if (player != null) {
                player.setBlocking(on);
                server.print(player.getName() + (on ? " raises" : " lowers") + " the shield");
            }
            return;
        }
        CraftLivingEntity first = living(a[0]);
        CraftLivingEntity target = first == null ? null : living(rest.substring(a[0].length()).trim());
        if (target == null) {
            return;
        }
        EntityDamageEvent event;
        if (verb.equals("attack")) {
            // A real server also scales melee damage by the attack cooldown and adds critical and
            // enchantment bonuses; here the hit is the attribute value alone.
            event = target.hurt(first.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getValue(), first);
            server.print(first.getName() + " attacks " + target.getName() + ": " + result(event));
        } else {
            ItemStack bow = first.getEquipment().getItemInMainHand();
            if (first instanceof Player && bow.getType() != Material.BOW) {
                server.print(first.getName() + " has no bow in hand");
                return;
            }
            CraftArrow arrow = new CraftArrow(server, UUID.randomUUID(), first.getLocation().add(0, 1.5, 0));
            arrow.setShooter(first);
            Vector to = target.getLocation().toVector().add(first.getLocation().toVector().multiply(-1));
            arrow.setVelocity((to.length() == 0 ? new Vector(0, 0, 1) : to.normalize()).multiply(3.0));
            EntityShootBowEvent shot = new EntityShootBowEvent(first, bow, arrow, 1.0f);
            server.getPluginManager().callEvent(shot);
            if (shot.isCancelled()) {
                server.print(first.getName() + "'s shot was cancelled");
                return;
            }
            ((CraftWorld) first.getWorld()).spawn(arrow);
            double speed = arrow.getVelocity().length();
            // A real server adds a random bonus to an arrow from a fully drawn bow; here the
            // damage is only the speed times 2, rounded up.
            event = target.hurt(Math.ceil(speed * 2.0), arrow);
            arrow.remove();
            server.print(first.getName() + " shoots " + target.getName() + String.format(Locale.ROOT, " (arrow speed %.2f): ", speed)
                    + result(event));
        }
        state(target);
        if (first != target) {
            state(first);
        }
    }

    /** The online player of that name, else a living mob of that name. */
    private CraftLivingEntity living(String name) {
        Player p = server.getPlayerExact(name);
        if (p != null) {
            return (CraftLivingEntity) p;
        }
        for (World w : server.getWorlds()) {
            for (LivingEntity e : w.getLivingEntities()) {
                if (!(e instanceof Player) && ChatColor.stripColor(e.getName()).equalsIgnoreCase(name)) {
                    return (CraftLivingEntity) e;
                }
            }
        }
        server.print("No player or mob named " + name);
        return null;
    }

    private static String result(EntityDamageEvent event) {
        if (event == null) {
            return "the target is dead";
        }
        return event.isCancelled() ? "cancelled" : String.format(Locale.ROOT, "damage %.2f", event.getFinalDamage());
    }

    private void state(LivingEntity e) {
        StringBuilder b = new StringBuilder("  ").append(e.getName()).append(": ");
        if (e.isDead()) {
            b.append("dead");
        } else {
            b.append(String.format(Locale.ROOT, "health %.2f/%.2f", e.getHealth(), e.getMaxHealth()));
        }
        if (e.getFireTicks() > 0) {
            b.append(", burning ").append(e.getFireTicks()).append(" ticks");
        }
        if (e instanceof Player) {
            b.append(String.format(Locale.ROOT, ", walk speed %.3f", ((Player) e).getWalkSpeed()));
        }
        server.print(b.toString());
    }

    /** Every printed line so far (colour codes stripped). */
    public List<String> output() {
        return server.getOutput();
    }

    /** Stops the server (plug-ins disabled) and waits for it. */
    public void stop() {
        if (!server.isStopped()) {
            server.shutdown();
        }
    }

    public CraftServer server() {
        return server;
    }

    /** The online player of that name, or null. */
    public CraftPlayer player(String name) {
        return (CraftPlayer) server.getPlayerExact(name);
    }
}
