/*
 * Keeps two in-memory maps for team lookups: teams keyed by team UUID, and players mapping a
 * member's UUID to their team's UUID. getTeam resolves a UUID first as a team key, then through
 * the member map; the player-list methods resolve a team that way and leave state filtering to
 * Team.getPlayers.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.util.UUID

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.getProxyPlayer

class TeamManager {
    val teams = mutableMapOf<UUID, Team>()
    /**
     * If a member entry points at a team UUID missing from teams, getTeam returns null for that
     * member.
     */
    val players = mutableMapOf<UUID, UUID>()

    fun getTeam(player: Player): Team? {
        return this.getTeam(player.uniqueId)
    }

    fun getTeam(uuid: UUID): Team? {
        if (this.teams.containsKey(uuid)) {
            return this.teams[uuid]
        }
        if (this.players.containsKey(uuid)) {
            return this.players[uuid]?.let { this.teams[it] }
        }
        return null
    }

    fun getTeamLeader(teamUUID: UUID): Player? {
        if (this.teams.containsKey(teamUUID)) {
            val team = this.teams[teamUUID]!!
            // The !! throws if getProxyPlayer returns null for the leader's id.
            return getProxyPlayer(team.leader)!!.cast()
        }
        return null
    }

    /**
     * Returns an empty list when the player belongs to no team.
     */
    fun getTeamPlayers(player: Player, state: PlayerStateType = PlayerStateType.ALL): List<Player> {
        val team = this.getTeam(player)
        if (team != null) {
            return this.getTeamPlayers(team.uniqueId, state)
        }
        return mutableListOf()
    }

    fun getTeamPlayers(teamUUID: UUID, state: PlayerStateType = PlayerStateType.ALL): List<Player> {
        if (this.teams.containsKey(teamUUID)) {
            val team = this.teams[teamUUID]!!
            return team.getPlayers(state)
        }
        return mutableListOf()
    }
}
