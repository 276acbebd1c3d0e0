/*
 * Defines the dungeon revive subcommand. With no arguments, a player revives themself in the
 * dungeon they are in. The admin form takes a player name and two true/false flags and revives
 * that player. Both paths find the dungeon through the shared dungeon manager and send the same
 * language message when there is none.
 */
package org.pelreren.ersha.dungeon.internal.command.sub

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.getServerPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.SimpleCommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.onlinePlayers
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

object DungeonReviveCommand {

    val revive: SimpleCommandBody = subCommand {
        // The sender is cast to Entity for the dungeon lookup and to Player for the revive, and
        // both flags are false in this form.
        execute<ProxyPlayer> { sender, _, _ ->
            val dungeon = DungeonPlus.dungeonManager.getDungeon(sender.cast<Entity>())
            if (dungeon == null) {
                sender.sendLang("command.dungeon-operation")
                return@execute
            }
            dungeon.revive(sender.cast<Player>(), false, false)
        }
        // Admin form: <player> <flag> <flag>
        dynamic(optional = true, permission = "dungeon.admin") {
            suggestion<ProxyCommandSender>(uncheck = false) { _, _ ->
                onlinePlayers().map { player -> player.name }
            }
            dynamic(optional = false) {
                suggestion<ProxyCommandSender>(uncheck = false) { _, _ -> listOf("true", "false") }
                dynamic(optional = false) {
                    suggestion<ProxyCommandSender>(uncheck = false) { _, _ -> listOf("true", "false") }
                    execute<ProxyCommandSender> { sender, content, _ ->
                        val player = content.argument(-2).getServerPlayer() ?: return@execute
                        // This check runs after the player lookup, so a non-op sender gets no
                        // reply in either case.
                        if (!sender.isOp) {
                            return@execute
                        }
                        val dungeon = DungeonPlus.dungeonManager.getDungeon(player)
                        if (dungeon == null) {
                            sender.sendLang("command.dungeon-operation")
                            return@execute
                        }
                        // toBoolean yields true only for "true" in any letter case, and any other
                        // text gives false.
                        dungeon.revive(
                            player,
                            content.argument(-1).toBoolean(),
                            content.argument(0).toBoolean()
                        )
                    }
                }
            }
        }
    }

}
