/*
 * Adds the optional argument of a dungeon start subcommand, suggesting content keys and, on
 * execution, either starting a dungeon for the sender's team or sending the team leader a request.
 * The argument splits on spaces: the first token picks the content and an optional second token
 * splits on semicolons into parameters. A sender with no team gets one created from their unique
 * id.
 */
package org.pelreren.ersha.dungeon.internal.command.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.module.chat.RawMessage
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

internal object DungeonStartCommandStartClosure : (CommandComponent) -> Unit {

    override fun invoke(subCommand: CommandComponent) {
        subCommand.dynamic(optional = true) {
            suggestion<ProxyPlayer>(uncheck = false) { _, _ ->
                DungeonPlus.contentManager.content.keys().toList().toMutableList()
            }
            execute<ProxyPlayer> { sender, _, argument ->
                val user = sender.cast<Player>()
                // For "arena a;b", data is ["arena", "a;b"] and params becomes ["a", "b"]; tokens
                // after the second are ignored.
                val data = argument.split(" ")
                var team = DungeonPlus.teamManager.getTeam(user)

                if (team == null) {
                    team = Team.create(user.uniqueId)
                }
                if (team.leader == user.uniqueId) {
                    val content = DungeonPlus.contentManager.getContent(data[0], false, user)
                    // With only a content key, params is null.
                    val params = if (data.size >= 2) data[1].split(";").toTypedArray() else null
                    if (content != null) {
                        // A null content skips building, and a null builder result starts nothing,
                        // with no message either way.
                        Dungeon.builder(team, content, params)?.start()
                    }
                } else {
                    // Only the leader can start; others send the leader a clickable request
                    val leader = team.getLeader()
                    // When getLeader returns null, the sender gets no message.
                    if (leader != null) {
                        user.sendLang("start-send-request")
                        // Clicking runs the start command as the leader with the same content key
                        // but without the parameters.
                        RawMessage().append(
                            console().asLangText(
                                "start-request", sender.name, data[0]
                            )
                        ).runCommand("/dp start ${data[0]}").sendTo(adaptPlayer(leader))
                    }
                }
            }
        }
    }

}
