// Stand-in for Citizens' plug-in class: loads the NPCs from saves.yml on enable and writes them back on disable; `npc list` lists them.
package standins.citizens;

import java.io.File;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.plugin.java.JavaPlugin;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

public class CitizensPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        CitizensAPI.getNPCRegistry().load(new File(getDataFolder(), "saves.yml"));
        // npc list: one line per NPC, "#<id> <name> (<type>)" and where it stands when spawned
        ((CraftServer) getServer()).getCommandMap().register(getName(), new Command("npc") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (args.length == 0 || !args[0].equals("list")) {
                    sender.sendMessage("Usage: /npc list");
                    return true;
                }
                for (NPC npc : CitizensAPI.getNPCRegistry().sorted()) {
                    Location at = npc.getStoredLocation();
                    sender.sendMessage("#" + npc.getId() + " " + npc.getName() + " (" + npc.getType() + ")" + (npc.isSpawned()
                            ? String.format(Locale.ROOT, " at %s %.1f %.1f %.1f", at.getWorld().getName(), at.getX(), at.getY(), at.getZ())
                            : " not spawned"));
                }
                return true;
            }
        });
    }

    @Override
    public void onDisable() {
        CitizensAPI.getNPCRegistry().save(new File(getDataFolder(), "saves.yml"));
    }
}
