// Stand-in for HolographicDisplays 2's plug-in class: its holograms go when it is disabled; `hd touch <player> <text>` is a player touching a line.
package standins.holograms;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import com.gmail.filoghost.holographicdisplays.api.Hologram;
import com.gmail.filoghost.holographicdisplays.api.HologramsAPI;
import com.gmail.filoghost.holographicdisplays.api.line.TextLine;

public class HolographicDisplaysPlugin extends JavaPlugin {

    /** hd touch &lt;player&gt; &lt;text&gt;: the player touches the first line holding the text of a hologram it sees. */
    @Override
    public void onEnable() {
        ((CraftServer) getServer()).getCommandMap().register(getName(), new Command("hd") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                // HolographicDisplays itself has no touch subcommand and fires touch handlers when
                // a player clicks a hologram; here a command does that for the named player.
                Player player = args.length > 2 && args[0].equals("touch") ? getServer().getPlayerExact(args[1]) : null;
                if (player == null) {
                    sender.sendMessage(args.length > 2 && args[0].equals("touch") ? "No player named " + args[1] + " is online"
                            : "Usage: /hd touch <player> <text>");
                    return true;
                }
                String text = String.join(" ", java.util.Arrays.copyOfRange(args, 2, args.length));
                for (Plugin plugin : getServer().getPluginManager().getPlugins()) {
                    for (Hologram hologram : HologramsAPI.getHolograms(plugin)) {
                        if (!hologram.getVisibilityManager().isVisibleTo(player) || hologram.getLocation().getWorld() != player.getWorld()) {
                            continue;
                        }
                        for (int i = 0; i < hologram.size(); i++) {
                            TextLine line = hologram.getLine(i);
                            // A plain substring match picks the first line found, so "Shop" also
                            // matches a line "Open Shop".
                            if (line.getText().contains(text)) {
                                sender.sendMessage(player.getName() + " touches the hologram line " + line.getText());
                                if (line.getTouchHandler() != null) {
                                    line.getTouchHandler().onTouch(player);
                                }
                                return true;
                            }
                        }
                    }
                }
                sender.sendMessage(player.getName() + " sees no hologram line with " + text);
                return true;
            }
        });
    }

    @Override
    public void onDisable() {
        HologramsAPI.deleteAll();
    }
}
