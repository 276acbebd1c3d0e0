// Shared by the MythicMobs 4 and 5 stand-ins: the live mobs and the triggers that run their skill lines.
package standins.mythic;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;

/** A = the version's ActiveMob. */
public abstract class MobEngine<A> implements Listener {

    /** The mob whose skill line is being cast on this thread, or null. */
    private static final ThreadLocal<Object> CURRENT = new ThreadLocal<>();

    private final Map<UUID, A> active = new ConcurrentHashMap<>();
    private final Set<UUID> casting = ConcurrentHashMap.newKeySet();
    protected final Logger logger;

    protected MobEngine(Logger logger) {
        this.logger = logger;
    }

    public static Object current() {
        return CURRENT.get();
    }

    public void track(UUID uuid, A mob) {
        active.put(uuid, mob);
    }

    public A get(UUID uuid) {
        return uuid == null ? null : active.get(uuid);
    }

    public void clear() {
        active.clear();
    }

    protected abstract Entity entity(A mob);

    protected abstract List<SkillLine> skills(A mob);

    /** Asks the plug-ins for the line's mechanic (the version's MythicMechanicLoadEvent); null when none registers it. */
    protected abstract Object resolve(SkillLine line);

    /** Casts a registered mechanic at the target; false when the mechanic has no shape the stand-in casts. */
    protected abstract boolean cast(A mob, Object mechanic, Entity target);

    /** Spawns a mob of the named type at the location, owned by owner (may be null); null when no type has that name. */
    protected abstract Entity spawn(String type, Location location, UUID owner);

    /**
     * The commands `mm mobs spawn <mob>` (at the player who runs it, else three blocks east of the spawn point) and
     * `mm mobs summon <mob> <player>` (at the player, who owns it, as a player's summon skill does).
     */
    public void registerCommand(String plugin) {
        ((CraftServer) Bukkit.getServer()).getCommandMap().register(plugin, new Command("mythicmobs", "",
                "/mm mobs spawn <mob> | /mm mobs summon <mob> <player>", Arrays.asList("mm")) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                boolean summon = args.length > 3 && args[1].equalsIgnoreCase("summon");
                if (args.length < 3 || !args[0].equalsIgnoreCase("mobs") || !(summon || args[1].equalsIgnoreCase("spawn"))) {
                    sender.sendMessage("Usage: " + usageMessage);
                    return true;
                }
                Player owner = summon ? Bukkit.getPlayerExact(args[3]) : null;
                if (summon && owner == null) {
                    sender.sendMessage("No player named " + args[3]);
                    return true;
                }
                World world = Bukkit.getWorlds().get(0);
                Location at = owner != null ? owner.getLocation() : sender instanceof Player ? ((Player) sender).getLocation()
                        : world.getSpawnLocation().add(3, 0, 0);
                Entity entity = spawn(args[2], at, owner == null ? null : owner.getUniqueId());
                sender.sendMessage(entity == null ? "No mob named " + args[2] : "Spawned " + args[2] + " as " + entity.getName()
                        + (owner == null ? "" : ", owned by " + owner.getName()));
                return true;
            }
        });
    }

    public void resolveAll(List<SkillLine> lines) {
        for (SkillLine line : lines) {
            if (!line.resolved) {
                line.resolved = true;
                line.registered = resolve(line);
                if (line.registered == null) {
                    logger.warning("Unknown mechanic '" + line.mechanic + "' in skill line: " + line.line);
                }
            }
        }
    }

    /** Runs the mob's lines for this trigger ("onspawn", "onattack", "ondamaged", "ondeath"); a mob never re-triggers itself while casting. */
    public void trigger(UUID caster, String trigger, Entity other) {
        A mob = get(caster);
        if (mob == null || !casting.add(caster)) {
            return;
        }
        Object previous = CURRENT.get();
        CURRENT.set(mob);
        try {
            List<SkillLine> lines = skills(mob);
            resolveAll(lines);
            for (SkillLine line : lines) {
                if (!line.firesOn(trigger) || line.registered == null) {
                    continue;
                }
                Entity target = line.target(entity(mob), other);
                if (target == null || (line.chance < 1.0 && ThreadLocalRandom.current().nextDouble() >= line.chance)) {
                    continue;
                }
                cast(mob, line.registered, target);
            }
        } finally {
            CURRENT.set(previous);
            casting.remove(caster);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void damage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        if (damager instanceof Projectile && ((Projectile) damager).getShooter() instanceof Entity) {
            damager = (Entity) ((Projectile) damager).getShooter();
        }
        trigger(damager.getUniqueId(), "onattack", event.getEntity());
        trigger(event.getEntity().getUniqueId(), "ondamaged", damager);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void death(EntityDeathEvent event) {
        UUID uuid = event.getEntity().getUniqueId();
        trigger(uuid, "ondeath", event.getEntity().getKiller());
        active.remove(uuid);
    }
}
