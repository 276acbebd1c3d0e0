/*
 * Builds the team management screen for one player. open() looks up the player's current team and,
 * when there is one, renders the leader, the other members with online status, and role-dependent
 * clickable commands into a TellrawJson. Otherwise it hands off to mainInterface. The finished
 * content goes out either as chat or as a written book, depending on the plugin's configured view
 * type. Instances come from the companion builder.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.user.team

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.internal.command.sub.user.OperationBook
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.module.chat.TellrawJson
import org.pelreren.ersha.dungeon.taboolib.platform.util.BookBuilder
import org.pelreren.ersha.dungeon.taboolib.platform.util.sendBook
import org.pelreren.ersha.dungeon.utils.getName

class TeamOperationBook private constructor(override val player: Player) : OperationBook {

    /**
     * Assigned only on the book path, so reading it after a chat-mode render, or before any
     * render, throws because it is lateinit.
     */
    override lateinit var book: ItemStack

    /**
     * Refreshed on every open(); teamInterface reads it with !! and so depends on open() having
     * found a team.
     */
    var team: Team? = null

    override fun open() {
        this.team = DungeonPlus.teamManager.getTeam(player)
        if (this.team == null) mainInterface() else teamInterface()
    }

    private fun teamInterface() {
        TellrawJson().let { json ->
            json.newLine()
            json.append("         §7队长 §3${team!!.leader.getName()}").newLine().newLine()
            json.append("          §7§n队友列表").newLine()
            team!!.players.forEach {
                // The leader is already shown in the header line, so the member list skips them.
                if (it != team!!.leader) {
                    val offlinePlayer = Bukkit.getOfflinePlayer(it)
                    json.append("        §3${offlinePlayer.name}").hoverText(if (offlinePlayer.isOnline) "在线" else "离线")
                    // Only the leader gets a kick link next to each member.
                    if (team!!.leader == player.uniqueId) {
                        json.append(" §8| ").append("踢出").runCommand("/dungeon-team kick ${offlinePlayer.name}").newLine()
                    }
                }
            }
            json.newLine()
            if (player.uniqueId == team!!.leader) {
                json.newLine().append(" 解散").runCommand("/dungeon-team disband")
                    .append(" | ").append("快捷邀请").runCommand("/dungeon-team invite")
                    .append(" | ").append("精准邀请").hoverText("§3命令 §f/dungeon-team invite <玩家>")
            } else {
                json.newLine().append("          §7§l退出队伍").runCommand("/dungeon-team quit")
            }
            // Any view type other than exactly "CHAT" falls through to the book.
            if (DungeonPlus.pluginManager.dungeonViewType == "CHAT") {
                json.sendTo(adaptPlayer(player))
            } else {
                book = BookBuilder().let {
                    it.write(json)
                    it.build()
                }
                player.sendBook(book)
            }
        }
    }

    companion object {

        /**
         * The constructor is private, so this is the only way to create an instance.
         */
        fun builder(player: Player): TeamOperationBook {
            return TeamOperationBook(player)
        }
    }
}
