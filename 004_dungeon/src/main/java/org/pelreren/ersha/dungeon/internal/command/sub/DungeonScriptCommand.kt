/*
 * Defines a subcommand that triggers a named action-script group in the dungeon a player is in.
 * The argument tree takes a method, a group name and an optional player. Both execute branches
 * call runGroupToPlayer, which resolves the dungeon and then the group, and reports any failure to
 * the sender rather than to the target.
 */
package org.pelreren.ersha.dungeon.internal.command.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.SimpleCommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.player
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.onlinePlayers

object DungeonScriptCommand {
    /**
     * Dungeon membership is checked before the group lookup, so a player outside any dungeon gets
     * the not-in-dungeon message even when the name is also unknown.
     */
    internal fun runGroupToPlayer(sender: ProxyCommandSender, player: Player, name: String) {
        val dungeon = DungeonPlus.dungeonManager.getDungeon(player)
        if (dungeon != null) {
            val group = DungeonPlus.actionScriptManager.actionScriptGroup.getGroup(name)
            if (group != null) {
                group.trigger(dungeon, player)
            } else {
                sender.sendMessage("§b${player.name} 触发名为 $name 的地牢脚本组不存在")
            }
        } else {
            sender.sendMessage("§b${player.name} 玩家不在地牢中,无法触发 $name 地牢脚本组")
        }
    }

    // <method> <name> [player]: without a player argument the group runs for the sender
    val script: SimpleCommandBody = subCommand {
        dynamic("method") {
            suggestion(ProxyCommandSender::class.java, false, DungeonScriptCommandScriptClosure1x1x1)
            dynamic("name") {
                // Unchecked, so an unknown group reaches runGroupToPlayer and gets its line.
                suggestion(ProxyCommandSender::class.java, true) { _, _ ->
                    DungeonPlus.actionScriptManager.actionScriptGroup.groupList.keys.toList()
                }
                // The true flag makes this node optional, which lets the command end at the name
                // and reach the execute after this block.
                dynamic("player", true) {
                    suggestion(ProxyCommandSender::class.java, false) { _, _ ->
                        onlinePlayers().map { it.name }
                    }
                    execute(ProxyCommandSender::class.java) { sender, context, _ ->
                        val name = context.get("name")
                        // The player suggestion is checked against online names, so only an online
                        // player's name reaches this lookup.
                        val player = context.player("player").cast<Player>()
                        DungeonScriptCommand.runGroupToPlayer(sender, player, name)
                    }
                }
                // Registered for ProxyPlayer only, so a console sender that omits the player
                // argument never reaches this branch and its cast to Player.
                execute(ProxyPlayer::class.java) { sender, context, _ ->
                    val name = context.get("name")
                    val player = sender.cast<Player>()
                    DungeonScriptCommand.runGroupToPlayer(sender, player, name)
                }
            }
        }
    }
}
