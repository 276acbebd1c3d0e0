/*
 * Tracks join requests and invitations for one team and turns them into membership changes. init
 * binds the team and swaps both private lists for ones kept in the team's mate map, so it must run
 * before any other call. A player's request is either accepted at once, when an invite is pending,
 * or queued and put to the leader as clickable accept and reject commands. invite queues the
 * invitee and sends them a clickable join command that names the leader. Both paths end in
 * requestOperation, which consumes the invite and then joins or rejects the player.
 */
package org.pelreren.ersha.dungeon.common.team.sub

import java.util.UUID
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.common.team.type.RequestOperationType
import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.getProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.module.chat.RawMessage
import org.pelreren.ersha.dungeon.taboolib.module.lang.asLangText
import org.pelreren.ersha.dungeon.taboolib.platform.util.sendLang
import org.pelreren.ersha.dungeon.utils.getName
import org.pelreren.ersha.dungeon.utils.getPlayer

open class TeamRequest {
    /**
     * Unset until init runs, and every method reads it, so calling any of them first throws.
     */
    lateinit var team: Team
    private var requestList: MutableList<UUID> = mutableListOf()
    private var invite: MutableList<UUID> = mutableListOf()

    /**
     * The getter reads requestList on each access, so it shows the list init installed, as a
     * read-only view.
     */
    val request: List<UUID>
        get() {
            return requestList
        }

    // Both lists are stored in the team's mate data so they are shared with it
    fun init(team: Team) {
        this.team = team
        requestList = team.mate.mate.computeIfAbsent("join-request", TeamRequestInitInlinedGetOrDefaultClosure()) as MutableList<UUID>
        invite = team.mate.mate.computeIfAbsent("invite-list", TeamRequestInitInlinedGetOrDefaultClosure2()) as MutableList<UUID>
    }

    fun request(player: Player) {
        // An earlier invite lets the player skip the leader's decision, but only while no dungeon
        // is running.
        if (invite.contains(player.uniqueId)) {
            if (team.teamDungeon === null) {
                requestOperation(player.uniqueId, RequestOperationType.ACCEPT)
            } else {
                player.sendLang("team-dungeon-started")
            }
        } else {
            // A uuid is queued only once, yet the leader gets the prompt again on every call.
            if (!requestList.contains(player.uniqueId)) {
                requestList.add(player.uniqueId)
                player.sendLang("team-request-send")
            }
            // If the leader has no proxy player, the prompt is silently not sent.
            RawMessage().append(console().asLangText("team-request", player.name))
                .append(" §f[§6同意§f]").runCommand("/dungeon-team request accept ${player.name}")
                .append(" §f[§6拒绝§f]").runCommand("/dungeon-team request unaccept ${player.name}").sendTo(getProxyPlayer(team.leader) ?: return)
        }
    }

    fun invite(player: Player, trigger: Player) {
        // Stops without a message when isPlayerCeiling reports true for this pair.
        if (team.isPlayerCeiling(player, trigger)) {
            return
        }
        if (player.uniqueId == trigger.uniqueId) {
            trigger.sendLang("team-invite-error")
            return
        }

        // A repeated invite is stored once, but the broadcast and the join prompt go out again.
        if (!invite.contains(player.uniqueId)) {
            invite.add(player.uniqueId)
        }
        team.sendTeamMessage(console().asLangText("team-invite", trigger.name, player.name))
        RawMessage()
            .append(console().asLangText("team-invite-request", trigger.name))
            .runCommand("/dungeon-team request join ${team.leader.getName()}")
            .sendTo(adaptPlayer(player))
    }

    fun requestOperation(uuid: UUID, type: RequestOperationType, forced: Boolean = false) {
        // forced skips only this running-dungeon guard; a uuid found in neither list is then
        // ignored.
        if (team.teamDungeon !== null && !forced) {
            team.leaderPlayer?.let { it.sendLang("dungeon-game-team-operation") }
            return
        }
        if (requestList.contains(uuid) || invite.contains(uuid)) {
            // The invite is consumed before the type is checked, so it is gone even when
            // acceptance stops below.
            invite.remove(uuid)
            val player = uuid.getPlayer()
            when (type) {
                RequestOperationType.ACCEPT -> {
                    // If the team manager already tracks the uuid, the leader is told and the uuid
                    // stays in requestList.
                    if (DungeonPlus.teamManager.players.containsKey(uuid)) {
                        (team.leader.getPlayer() ?: return).sendLang("team-request-repeat", uuid.getName()!!)
                        return
                    }
                    requestList.remove(uuid)
                    // An offline player or a true ceiling check drops the request without a join.
                    // Example: A is invited and calls request with no dungeon running; invite
                    // loses A, requestList.remove is a no-op, and A joins.
                    if (player !== null && !team.isPlayerCeiling(player)) {
                        team.playerOperation(uuid, TeamOperationType.JOIN)
                        player.sendLang("team-request-accept", team.leader.getName()!!)
                    }
                }
                RequestOperationType.UN_ACCEPT -> {
                    // The request is removed even when the player is offline; only the notice
                    // needs them online.
                    requestList.remove(uuid)
                    (player ?: return).sendLang("team-request-un-accept", team.leader.getName()!!)
                }
            }
        }
    }
}
