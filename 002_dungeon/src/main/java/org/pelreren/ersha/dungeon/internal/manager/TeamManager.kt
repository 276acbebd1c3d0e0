/*
 * Tracks teams by team UUID, with a second index from member UUID to team UUID. Lookups accept
 * either kind of UUID and resolve through both maps. Both maps are plain mutable maps with no
 * locking.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.util.UUID

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.common.team.TeamInterface
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.getProxyPlayer

class TeamManager {
    val teams = mutableMapOf<UUID, Team>()
    /**
     * Maps each member's UUID to the UUID of their team.
     */
    val players = mutableMapOf<UUID, UUID>()
    val interfaceApi = TeamInterface()

    fun getTeam(player: Player): Team? {
        return getTeam(player.uniqueId)
    }

    fun getTeam(uuid: UUID): Team? {
        return when {
            // Team ids are checked before member ids, so a UUID present in both maps resolves as a
            // team id.
            teams.containsKey(uuid) -> teams[uuid]
            players.containsKey(uuid) -> teams[players[uuid]]
            else -> null
        }
    }

    fun getTeamLeader(teamUUID: UUID): Player? {
        return if (teams.containsKey(teamUUID)) {
            val team = teams[teamUUID]!!
            // Returns null when the leader has no proxy player, for example when the leader is offline.
            getProxyPlayer(team.leader)?.cast()
        } else null
    }

    fun getTeamPlayers(player: Player, state: PlayerStateType = PlayerStateType.ALL): List<Player> {
        // A player without a team gets an empty list rather than null.
        return getTeam(player)?.let { getTeamPlayers(it.uniqueId, state) } ?: arrayListOf()
    }

    /**
     * An unknown team UUID yields an empty list; the state filter defaults to ALL.
     */
    fun getTeamPlayers(teamUUID: UUID, state: PlayerStateType = PlayerStateType.ALL): List<Player> {
        return if (teams.containsKey(teamUUID)) {
            val team = teams[teamUUID]!!
            team.getPlayers(state)
        } else arrayListOf()
    }
}
