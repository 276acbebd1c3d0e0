/*
 * Registers three literal subcommands (accept, unaccept, join) on the given team request command,
 * each taking one required player argument whose tab suggestions come from its own suggestion
 * function. Every handler stops silently when the plugin manager's teamCommand flag is off. Accept
 * and unaccept act only for the leader of the sender's team, passing the target's UUID and an
 * operation type to that team. Join runs only for a sender without a team, sending a request to
 * the named player's team or replying with an error.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.type.RequestOperationType
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent
import org.pelreren.ersha.dungeon.utils.getName
import org.pelreren.ersha.dungeon.utils.getUniqueId
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

/**
 * Being a function from CommandComponent to Unit lets this object be passed wherever such a
 * closure is expected.
 */
internal object DungeonRequestRequestClosure : (CommandComponent) -> Unit {

    override fun invoke(subCommand: CommandComponent) {
        subCommand.literal("accept") {
            dynamic(optional = false) {
                suggestion<ProxyPlayer>(function = DungeonRequestRequestClosure1x1x1x1)
                execute<ProxyPlayer> { sender, content, _ ->
                    if (!DungeonPlus.pluginManager.teamCommand) return@execute
                    // A true result blocks the sender, and this check runs before any team lookup.
                    if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast())) {
                        return@execute
                    }
                    val team = DungeonPlus.teamManager.getTeam(sender.uniqueId)
                    // A sender with no team, or who is not its leader, gets no reply at all.
                    if (team != null && sender.uniqueId == team.leader) {
                        // The argument is turned into a UUID; a name that resolves to no UUID is
                        // ignored.
                        val uuid = content.argument(0).getUniqueId() ?: return@execute
                        team.requestOperation(uuid, RequestOperationType.ACCEPT)
                    }
                }
            }
        }
        subCommand.literal("unaccept") {
            dynamic(optional = false) {
                suggestion<ProxyPlayer>(function = DungeonRequestRequestClosure1x2x1x1)
                execute<ProxyPlayer> { sender, content, _ ->
                    if (!DungeonPlus.pluginManager.teamCommand) return@execute
                    if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast())) {
                        return@execute
                    }
                    val team = DungeonPlus.teamManager.getTeam(sender.uniqueId)
                    if (team != null && sender.uniqueId == team.leader) {
                        val uuid = content.argument(0).getUniqueId() ?: return@execute
                        // Only the operation type differs from accept; the checks are the same.
                        team.requestOperation(uuid, RequestOperationType.UN_ACCEPT)
                    }
                }
            }
        }
        subCommand.literal("join") {
            dynamic(optional = false) {
                suggestion<ProxyPlayer>(function = DungeonRequestRequestClosure1x3x1x1)
                execute<ProxyPlayer> { sender, content, _ ->
                    if (!DungeonPlus.pluginManager.teamCommand) return@execute
                    val team = DungeonPlus.teamManager.getTeam(sender.uniqueId)
                    if (team == null) {
                        val player = content.argument(0).getUniqueId()
                        // A name that resolves to no UUID and a player with no team both fall to
                        // the error branch.
                        val targetParty = player?.let { DungeonPlus.teamManager.getTeam(it) }
                        if (targetParty != null) {
                            targetParty.request(sender.cast())
                        } else {
                            // The reply shows the resolved name when a UUID was found, otherwise
                            // the argument as typed.
                            sender.sendLang("team-request-error", player?.getName() ?: content.argument(0))
                        }
                    } else {
                        // A sender already in a team gets this message, and no request is made.
                        sender.sendLang("team-repeat")
                    }
                }
            }
        }
    }

}
