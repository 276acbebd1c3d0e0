/*
 * Runs one team's pass through a dungeon instance. The companion builder screens the team and
 * either queues the request or builds an instance. start checks events, component conditions and
 * start-condition scripts, then on the main thread it registers the instance, runs init scripts,
 * generates the world and teleports the team. end, leave and revive then finish the run, remove
 * one member, or bring back a spectator, each firing DungeonEvent wrappers. State shared across
 * these calls lives in dungeonMeta (start params, end flag, deaths, revive settings) and in
 * dungeonWorld, which start must assign before teleport or revive read it.
 */
package org.pelreren.ersha.dungeon.internal.dungeon

import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.Difficulty
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.api.event.DungeonEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonEndEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonLeaveEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonStartEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType
import org.pelreren.ersha.dungeon.common.dungeon.DungeonArea
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.common.dungeon.DungeonMap
import org.pelreren.ersha.dungeon.common.dungeon.DungeonTask
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import org.pelreren.ersha.dungeon.internal.manager.stopTask
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.call
import org.pelreren.ersha.dungeon.utils.toByteArray
import org.pelreren.ersha.dungeon.utils.toPair
import org.pelreren.ersha.dungeon.utils.bungee.MessageDataPacket
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

/**
 * The constructor is private, so builder is the only entry point shown, and its team checks and
 * queue handling run before any instance exists.
 */
class Dungeon private constructor(
    val team: Team, val dungeonContent: DungeonContent, private val params: Array<String>? = null
) : DungeonImpl {

    /*
    基本属性区
    */
    var dungeonMeta: DungeonMeta = DungeonMeta()
    /**
     * Assigned only inside start, and only when dungeonMap is non-null; teleport's default
     * argument and revive read it, so calling them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dungeonWorld: World
    /**
     * Optional: getDefaultLocation tests isInitialized and falls back to the world's own spawn
     * when this was never set.
     */
    lateinit var defaultSpawnLocation: Location
    /**
     * Nothing in this class assigns it; when it is null, start skips world generation, teleport
     * and the After event, and its return value reads it.
     */
    var dungeonMap: DungeonMap? = null
    var dungeonArea: DungeonArea? = null

    /**
     * Set by start(edit); in edit mode start skips events, conditions and registration, and end
     * stops after the Before event.
     */
    var dungeonEditMode = false

    var blockBreak = false

    var blockPlace = false

    var pvp = false
    /**
     * Applied to players on teleport with reset and on revive, while end and leave restore the
     * plugin-wide game mode instead.
     */
    var gameMode: GameMode = GameMode.SURVIVAL
    var difficulty: Difficulty = Difficulty.NORMAL

    /*
    常规数据区
    */
    val dungeonTask: HashMap<String, DungeonTask> = HashMap()
    val dungeonName: String = dungeonContent.dungeonName
    /**
     * Also names the scheduled task "dungeon-<uuid>-all-death" that revive stops.
     */
    val dungeonUuid: UUID = UUID.randomUUID()

    companion object {
        /**
         * 用于开始地牢
         *
         * @param team           地牢所属队伍
         * @param dungeonContent 地牢
         * @param params         开始参数
         * @param wait           是否等待即将开始(不传参数默认等待)
         * @return 创建的地牢, 无法直接创建时返回null
         */
        fun builder(
            team: Team, dungeonContent: DungeonContent?, params: Array<String>? = null, wait: Boolean = true
        ): Dungeon? {
            // Refuses when any player in the team is already in a dungeon. Every member must be
            // free for the team to start.
            if (team.getPlayers(PlayerStateType.ALL).any {
                    DungeonPlus.dungeonManager.getDungeon(it) != null
                }) {
                team.sendTeamMessage(console().asLangText("start.repeat"))
                return null
            }
            // A null dungeonContent returns null without sending the team any message.
            if (dungeonContent != null) {
                // When the editor manager's check reports this content, the team is told and
                // nothing starts.
                if (DungeonPlus.editorManager.check(dungeonContent)) {
                    team.sendTeamMessage(console().asLangText("start.protection", dungeonContent.dungeonName))
                    return null
                }
                // With the queue enabled and wait true, the request is handed to the queue and the
                // caller gets null, even though the run may start later from there.
                if (DungeonPlus.dungeonManager.dungeonQueue.enable && wait) {
                    DungeonPlus.dungeonManager.dungeonQueue.request(dungeonContent.dungeonName, team, params)
                    return null
                }
                return Dungeon(team, dungeonContent, params)
            }
            return null
        }
    }

    /**
     * Shortcut for a normal, non-edit run.
     */
    fun start() = start(false)

    /**
     * 开启地牢
     *
     * @return 成功开启地牢返回true, 失败返回false
     */
    override fun start(edit: Boolean): Boolean {
        // Acts as an accumulator: every registered condition still runs after one fails, and any
        // single false keeps start false.
        var start = true
        dungeonEditMode = edit
        if (!dungeonEditMode) {
            // The third argument marks the event as asynchronous whenever this is called off the
            // main thread.
            DungeonEvent(
                this, DungeonStartEvent.Before(this), !Bukkit.isPrimaryThread()
            ).call().let {
                if (it.isCancelled) start = false
                else DungeonPlus.componentManager.dungeonCondition.values.forEach { condition ->
                    if (!condition.startCondition(this)) start = false
                }
            }
            // The start-condition script is consulted only when the event and every component
            // condition have passed, and only if scripts exist.
            if (start && dungeonContent.startConditionScript.size > 0) start = conditionScriptHandle(
                "start-condition",
                dungeonContent.startConditionScript,
                this,
                listOf(ScriptType.SYSTEM)
            )
        }
        if (start) {
            // World work, scripts and teleports run as a scheduled task on the server thread,
            // because Bukkit world and entity calls require it.
            Bukkit.getScheduler().callSyncMethod(DungeonPlus.plugin) {
                if (!dungeonEditMode) {
                    DungeonPlus.dungeonManager.addDungeon(this)
                    // Start params are always stored, as an empty array when none were given, so
                    // scripts can read the key without a null check.
                    dungeonMeta.put("start-params", params ?: emptyArray())
                }
                scriptHandle(
                    "init",
                    dungeonContent.dungeonInitScript,
                    this,
                    false,
                    listOf(ScriptType.INIT)
                )
                if (dungeonMap != null) {
                    // Generation runs after the init script and before teleport(), whose default
                    // location is taken from this world.
                    dungeonWorld = dungeonMap!!.generatorDungeonWorld(dungeonName, dungeonEditMode)
                    teleport()
                    if (!dungeonEditMode) {
                        // The area and the start action scripts are loaded only for real runs, not
                        // in edit mode.
                        dungeonArea = DungeonArea(this).loadArea()
                        dungeonContent.startActionScript.let {
                            scriptHandle(
                                "start-action-script",
                                it,
                                this,
                                true,
                                listOf(ScriptType.DUNGEON, ScriptType.PLAYER, ScriptType.DUNGEON)
                            )
                        }
                    }
                    DungeonEvent(
                        this, DungeonStartEvent.After(this), !Bukkit.isPrimaryThread()
                    ).call()
                }
            }
            return dungeonMap != null
        } else {
            // On failure under BungeeCord, a DUNGEON-END packet listing the team's players is sent
            // through the first online player, and the leader disbands the team.
            if (PluginManager.BUNGEE_CORD) {
                val message = MessageDataPacket(
                    hashMapOf("function" to "DUNGEON-END").toByteArray(),
                    team.getPlayers()
                )
                val packet = DungeonPlus.gson.toJson(message)
                team.playerOperation(team.leader, TeamOperationType.DISBAND, true)
                Bukkit.getOnlinePlayers().first().sendPluginMessage(
                    DungeonPlus.instance.plugin, "DungeonPlus", packet.toByteArray()
                )
            }
            DungeonPlus.dungeonManager.removeDungeon(this)
        }
        return false
    }

    override fun end(reward: Boolean, type: EndType) {
        Bukkit.getScheduler().callSyncMethod(DungeonPlus.instance.plugin) {
            // The end flag is set before the Before event, so it stays true even if a listener
            // cancels the end.
            dungeonMeta.put("dungeon-is-end", true)
            val eb = DungeonEvent(
                this,
                DungeonEndEvent.Before(this, reward, type),
                !Bukkit.isPrimaryThread()
            ).call()
            if (!eb.isCancelled && !dungeonEditMode) {
                // Reward is read back from the fired event rather than from the argument.
                if ((eb.sourceEvent as DungeonEndEvent.Before).reward) {
                    val dungeonRewardScript = dungeonContent.dungeonRewardScript
                    scriptHandle(
                        "reward",
                        dungeonRewardScript,
                        this,
                        false,
                        listOf(ScriptType.DUNGEON, ScriptType.PLAYER, ScriptType.DUNGEON)
                    )
                }
                // Dead members get the plugin's game mode back, and a respawn event is fired at
                // their current location.
                Bukkit.getScheduler().callSyncMethod(DungeonPlus.instance.plugin) {
                    team.getPlayers(PlayerStateType.DEATH).forEach {
                        it.gameMode = DungeonPlus.pluginManager.gameMode
                        call(PlayerRespawnEvent(it, it.location, false))
                    }
                }
                DungeonEvent(
                    this,
                    DungeonEndEvent.After(this, type),
                    !Bukkit.isPrimaryThread()
                ).call()
                // Deregistration happens only for uncancelled, non-edit ends.
                DungeonPlus.dungeonManager.removeDungeon(this)
            }
        }
    }

    /**
     * Removes one member, or ends the whole run when that member is the last one.
     */
    override fun leave(player: Player) {
        DungeonEvent(
            this, DungeonLeaveEvent(this, player, player.gameMode == GameMode.SPECTATOR), false
        ).call().apply {
            // A cancelled leave event stops everything; the player stays in the team and the
            // dungeon.
            if (isCancelled) return
        }
        // With two or more members the player quits alone; otherwise the run ends as FAILURE, and
        // this method does not quit the player itself.
        if (team.getPlayers().size >= 2) {
            player.gameMode = DungeonPlus.pluginManager.gameMode
            team.playerOperation(player.uniqueId, TeamOperationType.QUIT, true)
            DungeonPlus.dungeonManager.resetPlayerDungeon(player.uniqueId)
            // Start locations are kept per player in the content's shared meta, keyed by UUID; the
            // entry is removed here, and world spawn is used when none was stored.
            val data = dungeonContent.contentMeta.data.computeIfAbsent(
                "player-start-location", DungeonLeaveInlinedGetOrDefaultClosure()
            ) as MutableMap<UUID, Location>

            val location = data.remove(player.uniqueId) ?: DungeonPlus.pluginManager.world.spawnLocation
            // reset=true clears flight and applies this dungeon's game mode before the teleport.
            teleport(location, player, true)

            if (PluginManager.BUNGEE_CORD) {
                val packet = DungeonPlus.gson.toJson(
                    MessageDataPacket(
                        hashMapOf("function" to "DUNGEON-PLAYER-LEAVE").toByteArray(),
                        listOf(player.uniqueId)
                    )
                )
                player.sendPluginMessage(
                    DungeonPlus.instance.plugin, "DungeonPlus", packet.toByteArray()
                )
            }
        } else {
            end(false, EndType.FAILURE)
        }
    }

    override fun revive(player: Player, defaultLocation: Boolean, force: Boolean) {
        // Only a spectator with a recorded death can be revived; any other call returns silently.
        if (!dungeonMeta.deaths.containsKey(player.uniqueId) || player.gameMode != GameMode.SPECTATOR) return
        val data = dungeonMeta.deaths[player.uniqueId]!!
        // The first value is the number of revives left; below 1, only a forced revive goes
        // through.
        if ((data.first as Int) < 1 && !force) return player.sendLang("dungeon.game.un-revive")
        // Uses the death spot one block higher when revive["death-location"] is true, otherwise
        // the default location; Location.add changes the stored death Location in place.
        val location = if (defaultLocation) getDefaultLocation(dungeonWorld) else if (dungeonMeta.revive["death-location"] as Boolean) (data.second as Location).add(
            0.0, 1.0, 0.0
        ) else getDefaultLocation(dungeonWorld)
        if (!force) {
            // An unforced revive spends one charge, for example 2 left becomes 1, and the player
            // is told the new count; a forced revive leaves the count alone.
            dungeonMeta.deaths[player.uniqueId] = toPair(data.first as Int - 1, data.second)
            player.sendLang("dungeon.game.revive", data.first as Int - 1)
        }
        Bukkit.getScheduler().callSyncMethod(DungeonPlus.instance.plugin) {
            // Stops the pending all-death task so a revived member does not trigger it.
            stopTask("dungeon-$dungeonUuid-all-death")
            player.gameMode = gameMode
            teleport(location, player)
            call(PlayerRespawnEvent(player, location, false))
        }
    }

    /**
     * 用于传送队伍内玩家
     *
     * @param location 目标位置
     * @param player   特指传送的玩家，空白为队伍中所有玩家
     * @param reset    是否重置飞行状态与游戏模式
     */
    fun teleport(location: Location = getDefaultLocation(dungeonWorld), player: Entity? = null, reset: Boolean = false) {
        Bukkit.getScheduler().callSyncMethod(DungeonPlus.instance.plugin) {
            player?.let {
                // Non-player entities are teleported without any reset.
                if (it is Player && reset) {
                    it.isFlying = false
                    it.gameMode = gameMode
                }
                player.teleport(location, PlayerTeleportEvent.TeleportCause.UNKNOWN)
            } ?: team.getPlayers(PlayerStateType.ALL).forEach {
                if (reset) {
                    it.isFlying = false
                    it.gameMode = gameMode
                }
                it.teleport(location, PlayerTeleportEvent.TeleportCause.UNKNOWN)
            }
        }
    }

    /**
     * Reuses defaultSpawnLocation but rebinds it to the given world each call, changing that
     * shared Location.
     */
    private fun getDefaultLocation(world: World): Location {
        return if (!::defaultSpawnLocation.isInitialized) world.spawnLocation
        else {
            defaultSpawnLocation.world = world
            return defaultSpawnLocation
        }
    }

    fun sendGroupMessage(string: String) {
        team.sendTeamMessage(string)
    }

    fun sendPlayerMessage(player: Player, string: String) {
        team.sendMessage(player, string)
    }
}
