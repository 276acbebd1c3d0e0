// Shared by the SkillAPI and Magic stand-ins: a player's skill or spell hitting a target named on its command.
package standins;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public final class Casts {

    /** How the plug-in deals its damage. */
    public interface Hit {
        void damage(LivingEntity target, double amount, LivingEntity source);
    }

    private Casts() {
    }

    /** The player casts what (dealing damage, null when it has no such skill or spell) at the player or mob named target. */
    public static void cast(CommandSender sender, String what, Double damage, String target, Hit hit) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only a player can cast");
            return;
        }
        if (damage == null) {
            sender.sendMessage("You have no " + what);
            return;
        }
        LivingEntity victim = find(((Player) sender).getWorld().getLivingEntities(), target);
        if (victim == null) {
            sender.sendMessage("No target named " + target);
            return;
        }
        double before = victim.getHealth();
        hit.damage(victim, damage, (Player) sender);
        sender.sendMessage(String.format(Locale.ROOT, "%s hits %s: health %.2f -> %.2f", what, victim.getName(), before,
                victim.isDead() ? 0.0 : victim.getHealth()));
    }

    private static LivingEntity find(Iterable<LivingEntity> entities, String name) {
        Player player = Bukkit.getPlayerExact(name);
        if (player != null) {
            return player;
        }
        for (LivingEntity e : entities) {
            if (ChatColor.stripColor(e.getName()).equalsIgnoreCase(name)) {
                return e;
            }
        }
        return null;
    }
}
