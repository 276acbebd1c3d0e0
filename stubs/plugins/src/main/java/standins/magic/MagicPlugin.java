// Stand-in for Magic's plug-in class: the command `cast <spell> <target>` with the spells of <data folder>/spells.yml.
package standins.magic;

import java.io.File;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.plugin.java.JavaPlugin;

import com.elmakers.mine.bukkit.utility.CompatibilityUtils;

import standins.Casts;
import standins.Yamls;

public class MagicPlugin extends JavaPlugin {

    /** The player's spell (`<spell>: <damage>` in spells.yml) hits the player or mob named target. */
    @Override
    public void onEnable() {
        ((CraftServer) getServer()).getCommandMap().register(getName(), new Command("cast") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (args.length < 2) {
                    sender.sendMessage("Usage: /cast <spell> <target>");
                    return true;
                }
                Map<String, Object> spells = Yamls.load(new File(getDataFolder(), "spells.yml"));
                Double damage = spells.containsKey(args[0]) ? Yamls.number(spells, args[0], 0) : null;
                Casts.cast(sender, args[0], damage, args[1], CompatibilityUtils::damage);
                return true;
            }
        });
    }
}
