/*
 * Tracks join requests and invitations for one team and resolves them into membership changes.
 * init must run before anything else: it binds the team and points both lists at entries in the
 * team's mate data map, so changes are kept there. request and invite add a player's UUID to the
 * matching list and send clickable chat messages. requestOperation then checks the dungeon state,
 * clears the entry, and either joins the player to the team or turns them away.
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
import org.pelreren.ersha.dungeon.taboolib.module.chat.TellrawJson
import org.pelreren.ersha.dungeon.taboolib.module.lang.asLangText
import org.pelreren.ersha.dungeon.taboolib.platform.util.sendLang
import org.pelreren.ersha.dungeon.utils.getName
import org.pelreren.ersha.dungeon.utils.getPlayer

class TeamRequest {
    lateinit var team: Team
    var request: MutableList<UUID> = ArrayList()
        private set
    private var invite: MutableList<UUID> = ArrayList()

    // Both lists live in the team's mate data so they are shared with it
    fun init(team: Team) {
        this.team = team
        // computeIfAbsent returns any list already stored under the key, so calling init again
        // reuses that list instead of starting empty.
        this.request = team.mate.mate.computeIfAbsent("join-request") { ArrayList<UUID>() } as MutableList<UUID>
        this.invite = team.mate.mate.computeIfAbsent("invite-list") { ArrayList<UUID>() } as MutableList<UUID>
    }

    fun request(player: Player) {
        // An invited player who asks to join is accepted at once without the leader, unless the
        // team is already in a dungeon.
        if (invite.contains(player.uniqueId)) {
            if (team.teamDungeon == null) requestOperation(player.uniqueId, RequestOperationType.ACCEPT) else {
                player.sendLang("team-dungeon-started")
            }
            return
        }
        // A duplicate request is not added twice, but the leader is still notified again on every
        // call.
        if (!request.contains(player.uniqueId)) {
            request.add(player.uniqueId)
            player.sendLang("team-request-send")
        }
        // If the leader has no proxy player, no prompt is sent, but the request stays queued.
        val leader = getProxyPlayer(team.leader) ?: return
        TellrawJson()
            .append(console().asLangText("team-request", player.name))
            .append(" §f[§6同意§f]")
            .runCommand("/dungeon-team request accept " + player.name)
            .append(" §f[§6拒绝§f]")
            .runCommand("/dungeon-team request unaccept " + player.name)
            .sendTo(leader)
    }

    fun invite(player: Player, trigger: Player) {
        if (player.uniqueId == trigger.uniqueId) {
            trigger.sendLang("team-invite-error")
            return
        }
        // The team broadcast and the invitee's prompt go out even when the player was already
        // invited.
        if (!invite.contains(player.uniqueId)) invite.add(player.uniqueId)
        team.sendTeamMessage(console().asLangText("team-invite", trigger.name, player.name))
        TellrawJson()
            .append(console().asLangText("team-invite-request", trigger.name))
            .runCommand("/dungeon-team request join " + team.leader.getName())
            .sendTo(adaptPlayer(player))
    }

    fun requestOperation(uuid: UUID, type: RequestOperationType, forced: Boolean = false) {
        // While the team is in a dungeon, only a forced call can change membership; otherwise only
        // the leader is told.
        if (team.teamDungeon != null && !forced) {
            team.leader_2.sendLang("dungeon.game.team-operation")
            return
        }
        // A UUID in neither list is ignored, so repeated clicks do nothing; the invite is used up
        // whatever the outcome.
        if (request.contains(uuid) || invite.contains(uuid)) {
            invite.remove(uuid)
            when (type) {
                RequestOperationType.ACCEPT -> {
                    // A player the team manager already tracks is refused, and their request stays
                    // in the list.
                    if (!DungeonPlus.teamManager.players.containsKey(uuid)) {
                        request.remove(uuid)
                        team.playerOperation(uuid, TeamOperationType.JOIN)
                        (uuid.getPlayer() ?: return).sendLang("team-request-accept", team.leader.getName()!!)
                    } else (team.leader.getPlayer() ?: return).sendLang("team-request-repeat", uuid.getName()!!)
                }
                RequestOperationType.UN_ACCEPT -> {
                    // The player is told of the rejection only if getPlayer finds them.
                    request.remove(uuid)
                    (uuid.getPlayer() ?: return).sendLang("team-request-un-accept", team.leader.getName()!!)
                }
            }
        }
    }
}
