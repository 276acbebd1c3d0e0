/*
 * Keeps a party of player UUIDs with one leader and registers it in the team manager under two
 * maps: teams, keyed by this team's id, and players, which maps each member to that id. create
 * must run first because leader and players are lateinit. playerOperation changes membership,
 * leadership or disbands the team, but refuses while the leader is in a dungeon unless forced.
 * Each change posts a DungeonTeamEvent, flagged async when called off the primary thread, and a
 * message to online members through sendMessage.
 */
package org.pelreren.ersha.dungeon.common.team

import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.event.DungeonTeamEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.ChangedType
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.StatsType
import org.pelreren.ersha.dungeon.common.api.event.dungeon.team.TeamLeaderChangedEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.team.TeamMergeEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.team.TeamPlayerChangedEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.team.TeamStateEvent
import org.pelreren.ersha.dungeon.common.api.util.DungeonPlaceholderAPI
import org.pelreren.ersha.dungeon.common.team.sub.TeamRequest
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.module.chat.colored
import org.pelreren.ersha.dungeon.taboolib.module.lang.asLangText
import org.pelreren.ersha.dungeon.utils.getDungeon
import org.pelreren.ersha.dungeon.utils.getName
import org.pelreren.ersha.dungeon.utils.getPlayer
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

@Suppress("MemberVisibilityCanBePrivate", "unused")
class Team : TeamRequest() {

    /**
     * Per-team store whose values are built lazily on first lookup.
     */
    val mate: TeamMate = TeamMate()

    /**
     * Random per instance; used as this team's key in the manager's teams map and as the value in
     * its players map.
     */
    val uniqueId: UUID = UUID.randomUUID()
    lateinit var leader: UUID
    lateinit var players: MutableList<UUID>

    /**
     * The team is registered before its lists are filled. Only the leader is filtered from the
     * extra ids, so create(A, [A, B]) gives players [A, B] with A first.
     */
    fun create(leader: UUID, players: List<UUID> = mutableListOf()): Team {
        if (DungeonPlus.teamManager.teams.containsKey(uniqueId)) {
            return DungeonPlus.teamManager.getTeam(leader)!!
        }

        DungeonPlus.teamManager.teams[uniqueId] = this
        this.init(this).let {
            this.leader = leader
            this.players = mutableListOf(leader)
            if (players.isNotEmpty()) {
                this.players.addAll(players.filter { it != leader })
            }

            // Overwrites any earlier team mapping for these players.
            this.players.forEach { DungeonPlus.teamManager.players[it] = uniqueId }

            sendTeamMessage(console().asLangText("team-create"))
            DungeonTeamEvent(TeamStateEvent(this, StatsType.CREATE), Bukkit.isPrimaryThread().not()).call()

            return this
        }
    }

    @Suppress("RedundantVisibilityModifier")
    companion object {

        fun create(leader: Player, players: List<UUID> = mutableListOf<UUID>()): Team {
            return Team().create(leader.uniqueId, players)
        }

        fun create(leader: UUID, players: List<UUID> = mutableListOf<UUID>()): Team {
            return Team().create(leader, players)
        }

    }

    /**
     * Returns this unchanged when fromTeam's leader is in a dungeon. mergePlayers is fromTeam's
     * own list, so the ids survive fromTeam being disbanded. The disband must run before the
     * remapping below, because it removes the player mappings that the loop then points at this
     * team.
     */
    fun mergeTeam(fromTeam: Team, midwayJoin: Boolean = false): Team {
        val mergePlayers = fromTeam.players
        if (fromTeam.teamDungeon != null) {
            return this
        }

        fromTeam.playerOperation(fromTeam.leader, TeamOperationType.DISBAND)

        // Merged players are moved into this team's dungeon only for a midway join, and not when
        // that dungeon is in edit mode.
        val dungeon = if (midwayJoin) this@Team.teamDungeon else null

        this.players.addAll(mergePlayers)
        mergePlayers.forEach {
            DungeonPlus.teamManager.players[it] = uniqueId
            if (dungeon != null && !dungeon.dungeonEditMode) {
                DungeonPlus.dungeonManager.setPlayerDungeon(it, dungeon)
                dungeon.teleport(null, it.getPlayer(), true)
            }
        }

        DungeonTeamEvent(TeamMergeEvent(this, fromTeam), Bukkit.isPrimaryThread().not()).call()

        return this
    }

    /**
     * Looked up from the leader's current dungeon on each access, so it follows leader changes.
     */
    val teamDungeon: Dungeon?
        get() = DungeonPlus.dungeonManager.getDungeon(leader)

    fun playerOperation(trigger: Player, type: TeamOperationType) {
        this.playerOperation(trigger.uniqueId, type)
    }

    @JvmOverloads
    fun playerOperation(uuid: UUID, type: TeamOperationType, forced: Boolean = false) {
        if (this.teamDungeon != null && !forced) {
            this.leaderPlayer().sendLang("dungeon.game.team-operation")
            return
        }

        when (type) {
            TeamOperationType.JOIN -> {
                if (!this.players.contains(uuid)) {
                    sendTeamMessage(console().asLangText("team-join", uuid.getName()!!))
                    this.players.add(uuid)
                    DungeonPlus.teamManager.players[uuid] = this.uniqueId
                    callTeamPlayerChangedEvent(uuid, ChangedType.JOIN)
                }
            }

            TeamOperationType.QUIT -> {
                if (this.players.contains(uuid)) {
                    sendTeamMessage(console().asLangText("team-quit", uuid.getName()!!))
                    this.players.remove(uuid)
                    DungeonPlus.teamManager.players.remove(uuid)

                    // When the leader leaves and others remain, the first remaining member becomes
                    // leader through a forced transfer. For example, if leader A quits [A, B, C],
                    // the team becomes [B, C] with B as leader.
                    if (uuid == this.leader && this.players.isNotEmpty()) {
                        this.playerOperation(this.players.first(), TeamOperationType.LEADER_TRANSFER, true)
                    }

                    callTeamPlayerChangedEvent(uuid, ChangedType.QUIT)
                } else {
                    // The uuid was not a member, so the leader is notified.
                    this.leader.getPlayer()?.sendLang("team-leader-quit")
                }
            }

            TeamOperationType.KICK -> {
                // The leader cannot be kicked; the leader must quit or disband instead.
                if (this.players.contains(uuid) && uuid != this.leader) {
                    sendTeamMessage(console().asLangText("team-kick", uuid.getName()!!))
                    this.players.remove(uuid)
                    DungeonPlus.teamManager.players.remove(uuid)

                    callTeamPlayerChangedEvent(uuid, ChangedType.KICK)
                }
            }

            TeamOperationType.LEADER_TRANSFER -> {
                if (this.players.contains(uuid) && uuid != this.leader) {
                    sendTeamMessage(console().asLangText("team-transfer", this.leader.getName()!!, uuid.getName()!!))
                    // When the new leader is online, the event fires before the leader field changes,
                    // so listeners still see the old leader on the team.
                    uuid.getPlayer()?.let {
                        DungeonTeamEvent(
                            TeamLeaderChangedEvent(this, this.leader.getPlayer(), it),
                            Bukkit.isPrimaryThread().not()
                        ).call()
                    }
                    this.leader = uuid
                }
            }

            TeamOperationType.DISBAND -> {
                // Only the leader's uuid disbands the team. Both manager maps are cleared, but the
                // players list is left intact for event listeners.
                if (uuid == this.leader) {
                    sendTeamMessage(console().asLangText("team-disband", this.leader.getName()!!))
                    DungeonPlus.teamManager.teams.remove(this.uniqueId)
                    players.forEach { DungeonPlus.teamManager.players.remove(it) }
                    DungeonTeamEvent(TeamStateEvent(this, StatsType.DISBAND), Bukkit.isPrimaryThread().not()).call()
                }
            }

            else -> {}
        }
    }

    private fun callTeamPlayerChangedEvent(uuid: UUID, type: ChangedType) {
        // No event fires for a member who is not online.
        val player = uuid.getPlayer() ?: return
        DungeonTeamEvent(TeamPlayerChangedEvent(this, player, type), Bukkit.isPrimaryThread().not()).call()
    }

    fun sendTeamMessage(text: String) {
        this@Team.getPlayers(PlayerStateType.ALL).forEach { sendMessage(it, text) }
    }

    /**
     * Text is colored in both branches, but placeholders are resolved only for a recipient who is
     * inside a dungeon.
     */
    fun sendMessage(player: Player, string: String) {
        val dungeon = player.uniqueId.getDungeon()
        if (dungeon != null) {
            player.sendMessage(DungeonPlaceholderAPI.requestLink(dungeon, string, player).colored())
        } else {
            player.sendMessage(string.colored())
        }
    }

    /**
     * When the leader is offline, a random member is returned instead. That member also becomes
     * leader, but only outside a dungeon, because the transfer is unforced and would otherwise be
     * refused.
     */
    fun leaderPlayer(): Player {
        var player = Bukkit.getPlayer(this.leader)
        if (player == null) {
            val random = this.players.random()
            player = Bukkit.getPlayer(random)

            if (this.teamDungeon == null) {
                this.playerOperation(random, TeamOperationType.LEADER_TRANSFER)
            }
        }
        return player
    }

    /**
     * Only members for which Bukkit.getPlayer returns a player are considered. ONLINE and OFFLINE
     * compare isOnline against codes 3 and 4. For any other state, code 0 accepts everyone, 1 only
     * spectators, and 2 non-spectators.
     */
    fun getPlayers(state: PlayerStateType): List<Player> {
        return players.mapNotNull { Bukkit.getPlayer(it) }.filter {
            if (state == PlayerStateType.ONLINE || state == PlayerStateType.OFFLINE) {
                return@filter state.state == if (it.isOnline) 3 else 4
            }

            return@filter state.state == 0 || state.state == if (it.gameMode == GameMode.SPECTATOR) 1 else 2
        }
    }

    fun getOfflinePlayers(): List<OfflinePlayer> {
        // Yields one entry per stored UUID, whether or not that player is online.
        return players.mapNotNull { Bukkit.getOfflinePlayer(it) }
    }

}
