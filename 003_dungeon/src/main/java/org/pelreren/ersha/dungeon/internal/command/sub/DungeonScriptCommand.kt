/*
 * Registers a subcommand that runs a named action-script group for a player who is inside a
 * dungeon, for example `script trigger <group> [player]`. Without a player name, the sender is the
 * target. With one, any sender can fire the group for that player. Every failed lookup ends
 * silently with no message.
 */
package org.pelreren.ersha.dungeon.internal.command.sub

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.getServerPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.onlinePlayers

object DungeonScriptCommand {

    val script = subCommand {

        // Only "trigger" is suggested, but the word typed here is never read, so it just holds a
        // place before the group name.
        dynamic {
            suggestion<ProxyCommandSender> { _, _ ->
                listOf("trigger")
            }

            dynamic {
                suggestion<ProxyCommandSender> { _, _ ->
                    DungeonPlus.actionScriptManager.actionScriptGroup.groupList.keys.toList()
                }

                // Here argument(0) is the group name. The sending player both selects the dungeon
                // and is passed as the trigger.
                execute<ProxyPlayer> { sender, context, _ ->
                    val scriptName = context.argument(0)!!

                    val trigger = sender.cast<org.bukkit.entity.Player>()
                    val dungeon = DungeonPlus.dungeonManager.getDungeon(trigger)
                    if (dungeon != null) {
                        val group = DungeonPlus.actionScriptManager.actionScriptGroup.getGroup(scriptName, trigger)
                        group?.trigger(dungeon, trigger)
                    }
                }

                dynamic(optional = true) {
                    suggestion<ProxyCommandSender> { _, _ ->
                        onlinePlayers().map { it.name }
                    }

                    // argument(-1) steps back one node to the group name, and argument(0) is the
                    // typed player name. An unknown name, or a player not in a dungeon, does
                    // nothing.
                    execute<ProxyCommandSender> { _, context, _ ->
                        val scriptName = context.argument(-1)!!
                        val playerName = context.argument(0)!!

                        val trigger = getServerPlayer(playerName)
                        if (trigger != null) {
                            val dungeon = DungeonPlus.dungeonManager.getDungeon(trigger)
                            if (dungeon != null) {
                                val group = DungeonPlus.actionScriptManager.actionScriptGroup.getGroup(scriptName, trigger)
                                group?.trigger(dungeon, trigger)
                            }
                        }
                    }
                }
            }
        }

    }

}
