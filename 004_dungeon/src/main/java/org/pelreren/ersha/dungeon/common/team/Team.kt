/*
 * Keeps a group of players with a leader and registers it in two maps held by
 * DungeonPlus.teamManager: team id to team, and player UUID to team id. Each change goes through
 * playerOperation, which edits the member list and the player map together, broadcasts a language
 * message to online members and fires a DungeonTeamEvent. The event is flagged async whenever it
 * is raised off the Bukkit primary thread. While the leader is in a dungeon (teamDungeon
 * non-null), only forced operations change anything. create must run before any other member is
 * used, because leader and players are lateinit.
 */
package org.pelreren.ersha.dungeon.common.team

import java.util.UUID

import kotlin.collections.random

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
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.getProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.module.chat.colored
import org.pelreren.ersha.dungeon.taboolib.module.lang.asLangText
import org.pelreren.ersha.dungeon.utils.getDungeon
import org.pelreren.ersha.dungeon.utils.getName
import org.pelreren.ersha.dungeon.utils.getPlayer
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

class Team: TeamRequest() {

    val mate: TeamMate = TeamMate()
    /**
     * Random per instance; used as the key in teamManager.teams and as the value stored for every
     * member in teamManager.players.
     */
    val uniqueId: UUID = UUID.randomUUID()

    /**
     * Set to true by DISBAND before the disband event fires, so listeners already see it; nothing
     * in this class resets it.
     */
    var disbandState: Boolean = false
    lateinit var leader: UUID
    lateinit var players: MutableList<UUID>

    companion object {
        fun create(leader: Player, players: MutableList<UUID> = ArrayList()): Team {
            val team = Team()
            return team.create(leader.uniqueId, players)
        }

        fun create(leader: UUID, players: MutableList<UUID> = ArrayList()): Team {
            return Team().create(leader, players)
        }
    }

    /**
     * A fresh instance's random uniqueId is not yet in teams, so the first branch runs; otherwise
     * the team already mapped to the leader is returned, and the !! throws if there is none.
     */
    fun create(leader: UUID, players: MutableList<UUID> = ArrayList()): Team {
        if (!DungeonPlus.teamManager.teams.containsKey(uniqueId)) {
            // 重复创建队伍检验
            DungeonPlus.teamManager.teams[uniqueId] = this         // 添加到队伍集
            init(this)      // 初始化对应伙伴

            this.leader = leader                                   // 首发唯一id为队长id
            // The leader always comes first and a duplicate of the leader in the input is dropped;
            // for example, create(A, [B, A, C]) gives [A, B, C].
            this.players = mutableListOf(leader).apply {           // 首先将队长添加到列表
                if (players.isNotEmpty()) addAll(players.filter { it != leader })    // 添加其他玩家
            }
            this.players.forEach { DungeonPlus.teamManager.players[it] = this.uniqueId }

            sendTeamMessage(
                console().asLangText("team-create")
            )
            DungeonTeamEvent(TeamStateEvent(this, StatsType.CREATE), !Bukkit.isPrimaryThread()).call()
            return this
        }
        // Reached only if this instance is already registered.
        return DungeonPlus.teamManager.getTeam(leader)!!
    }

    fun isPlayerCeiling(vararg sender: Player): Boolean {
        // The ceiling is inclusive: with a limit of 4 and 4 members, this returns true and each
        // sender gets the limit message.
        if (players.size >= DungeonPlus.pluginManager.teamPlayerLimit) {
            sender.forEach {
                it.sendLang(
                    "team-player-limit", players.size, DungeonPlus.pluginManager.teamPlayerLimit
                )
            }
            return true
        }
        return false
    }

    fun autoDisbandTeam() {
        if (DungeonPlus.pluginManager.dungeonEndAutoDisbandTeam) {
            // forced skips both the in-dungeon guard and the leader check in playerOperation, and
            // message=false keeps the disband silent.
            team.playerOperation(team.leader, TeamOperationType.DISBAND, forced = true, message = false)
        }
    }

    fun mergeTeam(fromTeam: Team, midwayJoin: Boolean = false): Team {
        val players = fromTeam.players
        // Teams inside a dungeon are not merged; this team is still returned unchanged.
        if (fromTeam.teamDungeon == null) {
            // 消散队伍
            fromTeam.playerOperation(fromTeam.leader, TeamOperationType.DISBAND)

            // Only a midway join carries members into this team's current dungeon.
            val dungeon = if (midwayJoin) teamDungeon else null

            this.players.addAll(players)
            players.forEach {
                DungeonPlus.teamManager.players[it] = uniqueId

                // 若在副本中, 则需要加入、传送
                if (dungeon != null && !dungeon.dungeonEditMode) {
                    DungeonPlus.dungeonManager.setPlayerDungeon(it, dungeon)
                    dungeon.teleport(player = it.getPlayer(), reset = true)
                }
            }

            DungeonTeamEvent(TeamMergeEvent(this@Team, fromTeam), !Bukkit.isPrimaryThread()).call()
        }

        return this
    }

    /**
     * The team's dungeon is whatever dungeonManager reports for the leader, so a leader change can
     * change it.
     */
    val teamDungeon: Dungeon?
        get() = DungeonPlus.dungeonManager.getDungeon(leader)

    // 队伍操作
    fun playerOperation(trigger: Player, type: TeamOperationType) {
        playerOperation(trigger.uniqueId, type)
    }

    fun playerOperation(uuid: UUID, type: TeamOperationType) {
        playerOperation(uuid, type, false)
    }

    fun playerOperation(uuid: UUID, type: TeamOperationType, forced: Boolean = false, message: Boolean = true) {
        // 若副本不为空, 则不允许进行操作
        if (teamDungeon != null && !forced) return

        when (type) {
            TeamOperationType.DISBAND -> {
                if (uuid != leader && !forced) return         // 不是队长, 退出
                if (message) {
                    sendTeamMessage(
                        console().asLangText(
                            "team-disband", leader.getName()!!
                        )
                    )
                }

                // 发布队伍状态改变 (解散) 事件
                disbandState = true
                DungeonTeamEvent(TeamStateEvent(this, StatsType.DISBAND), !Bukkit.isPrimaryThread()).call()

                // 开始进行清理操作
                DungeonPlus.teamManager.teams.remove(uniqueId)
                players.forEach { DungeonPlus.teamManager.players.remove(it) }
            }
            TeamOperationType.JOIN -> {
                // 若未加入
                if (!players.contains(uuid)) {
                    // The size limit is applied only when getPlayer finds the UUID; otherwise the
                    // UUID is added without that check.
                    uuid.getPlayer()?.run {
                        // 是否超过预设上限
                        if (isPlayerCeiling(this)) return
                    }

                    // 发送加入消息
                    if (message) {
                        // Sent before the add, so the joining player is not among the recipients.
                        sendTeamMessage(
                            console().asLangText(
                                "team-join", uuid.getName()!!
                            )
                        )
                    }
                    players.add(uuid)
                    DungeonPlus.teamManager.players[uuid] = uniqueId

                    callTeamPlayerChangedEvent(uuid, ChangedType.JOIN)
                }
            }
            TeamOperationType.KICK, TeamOperationType.KICK_OFFLINE_PLAYER -> {
                // 不为队长
                if (players.contains(uuid) && uuid != leader) {
                    // 发送踢出消息
                    if (message) {
                        if (type == TeamOperationType.KICK) {
                            // Sent before removal, so the kicked player also receives it.
                            sendTeamMessage(
                                console().asLangText(
                                    "team-kick", uuid.getName()!!
                                )
                            )
                        } else {
                            sendTeamMessage(
                                console().asLangText(
                                    "team-kick-offline", uuid.getName()!!
                                )
                            )
                        }
                    }
                    players.remove(uuid)
                    DungeonPlus.teamManager.players.remove(uuid)

                    callTeamPlayerChangedEvent(uuid, ChangedType.KICK)
                }
            }
            TeamOperationType.QUIT -> {
                // 在队伍中
                if (players.contains(uuid)) {
                    // 发送退出消息
                    if (message) {
                        sendTeamMessage(
                            console().asLangText(
                                "team-quit", uuid.getName()!!
                            )
                        )
                    }
                    players.remove(uuid)
                    DungeonPlus.teamManager.players.remove(uuid)

                    // The leader field still holds the departing UUID here, so any remaining
                    // member passes the transfer check. If the leader was the last member, the
                    // list is left empty and leader keeps the departed UUID.
                    if (uuid == leader) {   // 退出玩家为队长时
                        if (players.isNotEmpty()) playerOperation(
                            players.first(), TeamOperationType.LEADER_TRANSFER, forced = true
                        )
                    }

                    callTeamPlayerChangedEvent(uuid, ChangedType.QUIT)
                } else {
                    // 队伍不包含该玩家时, 向队长发送提示
                    val player = leader.getPlayer() ?: return
                    player.sendLang("team-leader-quit")
                }
            }
            TeamOperationType.LEADER_TRANSFER -> {
                // 玩家在队伍中 且 不为队长
                if (players.contains(uuid) && uuid != leader) {
                    // 发送队长转移消息
                    if (message) {
                        sendTeamMessage(
                            console().asLangText(
                                "team-transfer", leader.getName()!!, uuid.getName()!!
                            )
                        )
                    }

                    // Fired before the assignment, so listeners still read the old leader in the
                    // leader field.
                    DungeonTeamEvent(
                        TeamLeaderChangedEvent(this, leader.getPlayer(), uuid.getPlayer()),
                        !Bukkit.isPrimaryThread()
                    ).call()
                    leader = uuid
                }
            }
            else -> {}
        }
    }

    fun kickOfflinePlayers() {
        // Iterates over a copy because KICK and QUIT remove entries from players.
        players.toList().forEach {
            // A null proxy player counts as offline.
            if (it.getProxyPlayer()?.isOnline() != true) {  // 判定离线
                if (it == leader) {  // 对于离线队长, 需进行队伍转移
                    // Not forced, so inside a dungeon this transfer is skipped, and the next KICK
                    // is skipped too. If the leader is the only member the filtered list is empty
                    // and no transfer happens.
                    players.filter { other -> other != it }.randomOrNull()?.let { next ->
                        playerOperation(next, TeamOperationType.LEADER_TRANSFER)
                    }
                }
                // If the leader was just replaced this removes them; if the transfer was skipped,
                // KICK rejects the leader and it stays.
                playerOperation(it, TeamOperationType.KICK)
            }
        }
    }

    private fun callTeamPlayerChangedEvent(uuid: UUID, type: ChangedType) {
        DungeonTeamEvent(
            TeamPlayerChangedEvent(
                team = this,
                player = uuid.getPlayer(),
                uniqueId = uuid,
                type = type
            ),
            !Bukkit.isPrimaryThread()
        ).call()
    }

    fun sendTeamMessage(text: String) {
        getPlayers(PlayerStateType.ALL).forEach { sendMessage(it, text) }
    }

    fun sendMessage(player: Player, string: String) {
        // Inside a dungeon, the text has its placeholders resolved for that dungeon and player
        // before colour codes are applied.
        val dungeon = player.uniqueId.getDungeon()
        if (dungeon != null) {
            player.sendMessage(
                DungeonPlaceholderAPI.requestLink(dungeon, string, player).colored()
            )
        } else {
            player.sendMessage(string.colored())
        }
    }

    /**
     * True if at least one member is online; false for an empty list.
     */
    fun isTeamPlayerOnline(): Boolean = players.any { it.getPlayer()?.isOnline == true }

    val leaderPlayer: Player?
        get() = getLeader()

    /**
     * The leader property already compiles to a JVM getLeader() returning UUID, so this method
     * needs another JVM name.
     */
    @JvmName("getLeaderPlayer_")
    fun getLeader(): Player? {
        return if (isTeamPlayerOnline()) {
            var leaderPlayer = Bukkit.getPlayer(leader)

            // With an offline leader and at least one other member, leadership is reassigned at
            // random as a side effect of this lookup.
            if (leaderPlayer == null && players.size > 1) {
                leaderPlayer = randomTransferLeader()
            }
            leaderPlayer
        } else {
            null
        }
    }

    /**
     * The transfer here is not forced, so inside a dungeon it is skipped, yet the chosen member's
     * Player is still returned. Passing a target that is not the leader changes nothing and
     * returns null.
     */
    fun randomTransferLeader(target: Player? = null): Player? {
        var leaderPlayer: Player? = null
        if (players.size > 1) {
            if (target == null || target.uniqueId == leader) {
                // For example, players [A(leader), B, C] gives B or C; with players.size > 1 this
                // list is never empty.
                val leaderUuid = players.filter { it != leader }.random()
                this.playerOperation(leaderUuid, TeamOperationType.LEADER_TRANSFER)
                // Null if the chosen member is offline.
                leaderPlayer = leaderUuid.getProxyPlayer()?.cast<Player>()
            }
        }
        return leaderPlayer
    }

    fun getPlayers(state: PlayerStateType): List<Player> {
        // Bukkit.getPlayer resolves only players who are online, so members who are not online
        // drop out before filtering.
        return players.mapNotNull { Bukkit.getPlayer(it) }
            .filter { p ->
                when (state) {
                    PlayerStateType.ONLINE, PlayerStateType.OFFLINE -> {
                        // Online or offline states pass when their state value is 3 for an online
                        // player or 4 otherwise.
                        state.state == if (p.isOnline) 3 else 4
                    }
                    else -> {
                        // Other states pass when their value is 0, or when it is 1 for a spectator
                        // or 2 for any other game mode.
                        val playerState = if (p.gameMode == GameMode.SPECTATOR) 1 else 2
                        state.state == 0 || state.state == playerState
                    }
                }
            }
    }

    fun getOfflinePlayers(): List<OfflinePlayer> {
        // Bukkit.getOfflinePlayer returns an object for every UUID, so this lists every member,
        // online or not.
        return players.mapNotNull { Bukkit.getOfflinePlayer(it) }
    }

}
