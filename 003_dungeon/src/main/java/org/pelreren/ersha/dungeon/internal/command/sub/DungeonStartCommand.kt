/*
 * Registers a "start" subcommand that either opens the dungeon choose book or starts a dungeon for
 * the player's team. With no argument, the book opens at page 0, and a "page-N" argument opens it
 * at page N. Any other argument is read as a dungeon name. The team leader builds and starts that
 * dungeon, while a non-leader sends the leader a clickable request that runs the same command.
 */
package org.pelreren.ersha.dungeon.internal.command.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.internal.command.sub.user.dungeon.DungeonChooseBook
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.module.chat.TellrawJson
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

object DungeonStartCommand {

    val start = subCommand {
        execute<ProxyPlayer> { sender, _, _ ->
            DungeonChooseBook.open(sender.cast(), 0)
        }

        dynamic(optional = true) {
            // Unchecked: "page-N", "<dungeon> p1;p2" and unknown names (told by getContent) reach the body.
            suggestion<ProxyPlayer>(uncheck = true) { _, _ ->
                DungeonPlus.contentManager.content.keys().toList().toMutableList()
            }
            execute<ProxyPlayer> { sender, _, argument ->
                val player = sender.cast<Player>()
                // The first space-separated token is the dungeon name or page token, and the
                // second is an optional parameter list.
                val data = argument.split(" ")

                // "page-N" opens the choose book at page N instead of starting a dungeon
                if (data[0].contains("page-")) {
                    DungeonChooseBook.open(player, Integer.parseInt(data[0].split("page-")[1]))
                } else {
                    // A player with no team gets one created from their own id before the leader
                    // check.
                    val team = DungeonPlus.teamManager.getTeam(player) ?: Team.create(player.uniqueId)
                    if (team.leader == player.uniqueId) {
                        DungeonPlus.contentManager.getContent(data[0], false, player).also {
                            var param: Array<String>? = null
                            // Only the second token is used, so "cave a;b" yields ["a","b"].
                            // Without it, param stays null.
                            if (data.size >= 2) param = data[1].split(";").toTypedArray()
                            // Nothing starts if the content is unknown or the builder returns
                            // null.
                            if (it != null) Dungeon.builder(team, it, param)?.start()
                        }
                    } else {
                        // If the leader cannot be resolved, the request is dropped without a
                        // message.
                        val leader = team.getLeader() ?: return@execute
                        player.sendLang("start-send-request")
                        // Clicking runs "/dp start <name>" as the leader. Parameters after the
                        // name are not forwarded.
                        TellrawJson()
                            .append(console().asLangText("start-request", sender.name, data[0]))
                            .runCommand("/dp start " + data[0])
                            .sendTo(adaptPlayer(leader))
                    }
                }
            }
        }
    }

}
