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
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.util.Vector;

/**
 * Starts a server with plug-in files and stand-in plug-ins, runs console lines and keeps what was
 * printed. A line is a console command, or one of: join &lt;player&gt;, quit &lt;player&gt;,
 * as &lt;player&gt; &lt;command line&gt;, chat &lt;player&gt; &lt;text&gt;, wait &lt;seconds&gt;, stop;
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
                case "give":
                case "spawn":
                case "attack":
                case "shoot":
                case "block":
                    server.callOnMain(() -> {
                        combat(verb, rest);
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
        if (verb.equals("give")) {
            CraftPlayer player = online(a[0]);
            if (player != null && a.length > 2) {
                give(player, a[1], a[2]);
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

    private void give(CraftPlayer player, String slot, String item) {
        String[] parts = item.split("\\|");
        String[] head = parts[0].trim().split(" ", 2);
        Material material = Material.matchMaterial(head[0]);
        if (material == null) {
            server.print("Unknown material " + head[0]);
            return;
        }
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        if (head.length > 1) {
            meta.setDisplayName(head[1].trim());
        }
        List<String> lore = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            lore.add(parts[i].trim());
        }
        meta.setLore(lore);
        stack.setItemMeta(meta);
        EntityEquipment equipment = player.getEquipment();
        switch (slot.toLowerCase(Locale.ROOT)) {
            case "hand":
                equipment.setItemInMainHand(stack);
                break;
            case "offhand":
                equipment.setItemInOffHand(stack);
                break;
            case "head":
                equipment.setHelmet(stack);
                break;
            case "chest":
                equipment.setChestplate(stack);
                break;
            case "legs":
                equipment.setLeggings(stack);
                break;
            case "feet":
                equipment.setBoots(stack);
                break;
            default:
                server.print("Unknown slot " + slot + " (hand, offhand, head, chest, legs, feet)");
                return;
        }
        server.print(player.getName() + " puts " + material + (head.length > 1 ? " \"" + meta.getDisplayName() + "\"" : "")
                + (lore.isEmpty() ? "" : " [" + String.join(" | ", lore) + "]") + " in " + slot.toLowerCase(Locale.ROOT));
        server.getPluginManager().callEvent(new InventoryCloseEvent(player.getOpenInventory()));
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
