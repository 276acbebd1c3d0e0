// Stand-in for Minecraft's own commands as CraftBukkit registers them (op, deop, tellraw, kill, stop): only what this project calls.
package org.bukkit.craftbukkit.v1_12_R1.command;

import com.google.gson.JsonParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/** The vanilla commands the host offers: op, deop, tellraw, kill, stop (only ops may use them). */
public final class VanillaCommands {
    private VanillaCommands() {
    }

    public static void registerAll(CraftServer server) {
        server.getCommandMap().register("minecraft", new Simple("op", "/op <player>") {
            @Override
            void run(CommandSender sender, String[] args) {
                // Any name is opped here; vanilla /op fails when no profile is found for the name.
                OfflinePlayer target = server.getOfflinePlayer(args[0]);
                target.setOp(true);
                sender.sendMessage(args[0] + " is an operator now");
            }
        });
        server.getCommandMap().register("minecraft", new Simple("deop", "/deop <player>") {
            @Override
            void run(CommandSender sender, String[] args) {
                OfflinePlayer target = server.getOfflinePlayer(args[0]);
                target.setOp(false);
                sender.sendMessage(args[0] + " is no operator now");
            }
        });
        server.getCommandMap().register("minecraft", new Simple("tellraw", "/tellraw <player> <raw json message>") {
            @Override
            int minArgs() {
                return 2;
            }

            @Override
            void run(CommandSender sender, String[] args) {
                // Only an exact online name is accepted; vanilla /tellraw also accepts target
                // selectors.
                Player target = server.getPlayerExact(args[0]);
                if (target == null) {
                    sender.sendMessage("\u00a7cNo player " + args[0] + " is online");
                    return;
                }
                String json = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                try {
                    ((CraftPlayer) target).sendJsonMessage(json);
                } catch (JsonParseException | IllegalStateException e) {
                    sender.sendMessage("\u00a7cThat JSON text could not be read: " + e.getMessage());
                }
            }
        });
        server.getCommandMap().register("minecraft", new Simple("kill", "/kill <player|entity uuid>") {
            @Override
            void run(CommandSender sender, String[] args) {
                // Vanilla /kill also accepts selectors, and with no argument it kills the sender;
                // here an argument is required.
                Entity target = server.getPlayerExact(args[0]);
                if (target == null && args[0].length() == 36) {
                    target = server.getEntity(UUID.fromString(args[0]));
                }
                if (target == null || target.isDead()) {
                    sender.sendMessage("\u00a7cNo living entity " + args[0]);
                    return;
                }
                // out of the world: more damage than any health
                if (target instanceof LivingEntity) {
                    ((LivingEntity) target).damage(Float.MAX_VALUE);
                } else {
                    target.remove();
                }
                sender.sendMessage(target.getName() + " is dead now");
            }
        });
        server.getCommandMap().register("minecraft", new Simple("stop", "/stop") {
            @Override
            int minArgs() {
                return 0;
            }

            @Override
            void run(CommandSender sender, String[] args) {
                sender.sendMessage("The server shuts down now");
                server.shutdown();
            }
        });
    }

    private abstract static class Simple extends Command {
        Simple(String name, String usage) {
            super(name, "", usage, Collections.emptyList());
            setPermission("minecraft.command." + name);
        }

        int minArgs() {
            return 1;
        }

        abstract void run(CommandSender sender, String[] args);

        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
            if (!testPermission(sender)) {
                return true;
            }
            if (args.length < minArgs()) {
                sender.sendMessage("\u00a7cUsage: " + usageMessage);
                return false;
            }
            run(sender, args);
            return true;
        }
    }
}
