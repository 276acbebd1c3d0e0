/*
 * Manages one dungeon instance for a team, from the start checks through world creation, rewards,
 * leaving and reviving, to clearing the world. The companion builder refuses the start, queues the
 * team, or returns a new instance. Callers then call start, which fires events, checks component
 * conditions and runs a start-condition script. It then registers the dungeon off the main thread,
 * runs the init script and asks the map to build the world. Most player changes run on the main
 * thread through callSyncMethod. dungeonMeta, dungeonTask and team are shared state across all
 * methods, and anything that reads dungeonWorld needs it assigned first, or lateinit access
 * throws.
 */
package org.pelreren.ersha.dungeon.internal.dungeon

import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeUnit

import org.bukkit.Bukkit
import org.bukkit.Difficulty
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause
import org.bukkit.plugin.Plugin
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.api.event.DungeonEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonEndEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonLeaveEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonStartEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.common.dungeon.DungeonArea
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.common.dungeon.DungeonMap
import org.pelreren.ersha.dungeon.common.dungeon.DungeonTask
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import org.pelreren.ersha.dungeon.internal.manager.database.database
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submitAsync
import org.pelreren.ersha.dungeon.taboolib.common5.Baffle
import org.pelreren.ersha.dungeon.taboolib.module.lang.Level
import org.pelreren.ersha.dungeon.utils.bungee.MessageDataPacket
import org.pelreren.ersha.dungeon.utils.call
import org.pelreren.ersha.dungeon.utils.debug
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText
import org.pelreren.ersha.dungeon.utils.toByteArray
import org.pelreren.ersha.dungeon.utils.toPair

/**
 * The constructor is private, so instances come from builder, which always passes wait = false;
 * wait only decides whether start applies the create-interval throttle.
 */
class Dungeon private constructor(
    val team: Team,
    val dungeonContent: DungeonContent,
    val params: Array<String>? = null,
    private val wait: Boolean = true
) : DungeonImpl {

    companion object {

        /**
         * Shared by every instance and checked under one fixed key in start, so
         * worldCreateInterval throttles world creation across all teams together, not per team.
         */
        private val createInterval: Baffle =
            Baffle.of(DungeonPlus.pluginManager.worldCreateInterval.toLong(), TimeUnit.MILLISECONDS)
        /**
         * Keyed by the team leader's UUID string in builder; it is a var, so it can be replaced at
         * runtime.
         */
        var startInterval: Baffle = Baffle.of(6L, TimeUnit.SECONDS)

        /**
         * Returns null when the start is refused, when the team is queued, or when dungeonContent
         * is null. A null content only returns null after the cooldown and repeat checks have run.
         */
        fun builder(
            team: Team, dungeonContent: DungeonContent?, params: Array<String>? = null, wait: Boolean = true
        ): Dungeon? {
            // This check runs only when mapManager.startInterval is enabled. It is the only
            // refusal here that also disbands the team.
            if (DungeonPlus.mapManager.startInterval && !startInterval.hasNext(team.leader.toString(), false)) {
                team.sendTeamMessage("§e副本挑战过快,距离上次离开副本时间少于 5 秒")
                team.autoDisbandTeam()
                return null
            }
            // PlayerStateType.ALL covers every member, so a single member already in a dungeon
            // world blocks the whole team.
            if (team.getPlayers(PlayerStateType.ALL).any {
                    DungeonPlus.dungeonManager.isCommonDungeonWorld(it)
                }) {
                team.sendTeamMessage(console().asLangText("start.repeat"))
                return null
            }
            return dungeonContent?.run {
                // If the editor manager's check reports this content, the start is refused with
                // the "start.protection" message.
                if (DungeonPlus.editorManager.check(this)) {
                    team.sendTeamMessage(console().asLangText("start.protection", dungeonContent.dungeonName))
                    return null
                }
                // With the queue enabled and wait true, the request goes to the queue with the
                // same params and nothing is built now. Otherwise the instance is built with wait
                // = false.
                if (DungeonPlus.dungeonManager.dungeonQueue.enable && wait) {
                    DungeonPlus.dungeonManager.dungeonQueue.request(dungeonContent.dungeonName, team, params)
                    null
                } else {
                    Dungeon(team, this, params = params, wait = false)
                }
            }
        }
    }

    /**
     * Read by getDefaultLocation's default use and by every clear method, so these must not run
     * before the world is assigned.
     */
    lateinit var dungeonWorld: World
    val dungeonName: String = dungeonContent.dungeonName
    val dungeonUuid: UUID = UUID.randomUUID()
    /**
     * Optional; getDefaultLocation falls back to the world's spawn while this is unassigned.
     */
    lateinit var defaultSpawnLocation: Location
    var dungeonMeta: DungeonMeta = DungeonMeta()
    val internalTask: DungeonInternalTask = DungeonInternalTask(this)
    /**
     * start only creates a world when this is non-null after the init script.
     */
    var dungeonMap: DungeonMap? = null
    var dungeonArea: DungeonArea? = null
    var dungeonEditMode: Boolean = false
    var blockBreak: Boolean = false
    var blockPlace: Boolean = false
    var pvp: Boolean = false
    var gameMode: GameMode = GameMode.SURVIVAL
    var difficulty: Difficulty = Difficulty.NORMAL
    var dungeonTask: HashMap<String, DungeonTask> = HashMap()

    fun start(): Boolean = start(false)

    /**
     * Edit mode skips every event, condition and script check and goes straight to creation.
     */
    override fun start(edit: Boolean): Boolean {
        var start = true
        dungeonEditMode = edit
        if (!dungeonEditMode) {
            // A cancelled Before event fails the start. Otherwise every registered component
            // condition is evaluated, with no early exit, and any false one fails it.
            DungeonEvent(this, DungeonStartEvent.Before(this), !Bukkit.isPrimaryThread()).call().run {
                if (this.isCancelled) {
                    start = false
                } else {
                    DungeonPlus.componentManager.dungeonCondition.values.forEach {
                        if (!(it.startCondition(this@Dungeon))) {
                            start = false
                        }
                    }
                }
            }
            // The start-condition script runs only if all earlier checks passed and at least one
            // script exists.
            if (start && dungeonContent.startConditionScript.size > 0) {
                start = conditionScriptHandle(
                    "start-condition", dungeonContent.startConditionScript, this, listOf(ScriptType.SYSTEM)
                )
            }
            // The State event fires whether the checks passed or not. Listeners may change its
            // start value, and that value is the final decision.
            DungeonEvent(this, DungeonStartEvent.State(this, start), !Bukkit.isPrimaryThread()).call().run {
                start = (sourceEvent as DungeonStartEvent.State).start
            }
        }
        if (start) {
            // The throttle applies only when the interval is not -1 and wait is false. A refusal
            // returns false without disbanding the team or removing the dungeon.
            if (DungeonPlus.pluginManager.worldCreateInterval != -1 && !wait && !createInterval.hasNext(
                    "dungeon-create-interval", true
                )
            ) {
                team.sendTeamMessage("§c同一时刻地牢创建频繁,请稍后重试... §8(${DungeonPlus.pluginManager.worldCreateInterval}ms)")
                return false
            }
            // Outside edit mode, the dungeon is registered and its params stored as
            // "start-params", using an empty array when params is null.
            submitAsync {
                if (!dungeonEditMode) {
                    DungeonPlus.dungeonManager.addDungeon(this@Dungeon)
                    this@Dungeon.dungeonMeta.put("start-params", params ?: emptyArray<String>())
                }
                scriptHandle("init", dungeonContent.dungeonInitScript, this@Dungeon, false, listOf(ScriptType.INIT))
                // If the init script did not set a map, the block ends here and no world is
                // created.
                if (dungeonMap == null) {
                    return@submitAsync
                }
                this@Dungeon.dungeonMeta.put("init-dungeon-start-time", System.currentTimeMillis())
                dungeonMap?.createDungeonWorld(
                    this@Dungeon, WorldCreatorAPI.asyncCreate, DungeonStartClosure2x1(this@Dungeon)
                )
            }
            // This reads dungeonMap right after the async block is scheduled, so the result
            // reflects its value at that moment, not necessarily after the init script has run.
            return dungeonMap != null
        }
        // Failure path: disband the team and unregister this dungeon.
        team.autoDisbandTeam()
        DungeonPlus.dungeonManager.removeDungeon(this)
        return false
    }

    /**
     * The whole sequence runs on the main thread. A cancelled Before event, or edit mode, skips
     * rewards, death restores and the After event.
     */
    override fun end(reward: Boolean, type: EndType) {
        Bukkit.getScheduler().callSyncMethod(DungeonPlus.instance.plugin as Plugin) {
            DungeonEvent(this, DungeonEndEvent.Before(this, reward, type), !Bukkit.isPrimaryThread()).call()
                .let { event ->
                    if (!event.isCancelled && !dungeonEditMode) {
                        // The reward flag is read back from the event, so listeners can grant or
                        // withhold rewards.
                        if ((event.sourceEvent as DungeonEndEvent.Before).reward) {
                            scriptHandle(
                                "reward", dungeonContent.dungeonRewardScript, this@Dungeon, false,
                                listOf(ScriptType.DUNGEON, ScriptType.PLAYER, ScriptType.DUNGEON)
                            )
                        }
                        // This nested callSyncMethod only queues another main-thread task. Dead
                        // players therefore get the configured game mode and a respawn event after
                        // the After event below has already fired.
                        Bukkit.getScheduler().callSyncMethod(DungeonPlus.instance.plugin as Plugin) {
                            for (player: Player in team.getPlayers(PlayerStateType.DEATH)) {
                                player.gameMode = DungeonPlus.pluginManager.gameMode
                                PlayerRespawnEvent(player, player.location, false).call()
                            }
                        }
                        DungeonEvent(this, DungeonEndEvent.After(this, type), !Bukkit.isPrimaryThread()).call()
                    }
                }
        }
    }

    override fun leave(player: Player) {
        // The spectator flag tells listeners whether the player was dead when leaving.
        DungeonEvent(this, DungeonLeaveEvent(this, player, player.gameMode == GameMode.SPECTATOR), false).call()
            .run {
                if (!isCancelled) {
                    // The size includes the leaving player. With two members, one leaves and the
                    // other continues; a solo player leaving ends the dungeon as a FAILURE with no
                    // reward.
                    if (team.players.size >= 2) {
                        // Restores the player and removes them from the team and from dungeon
                        // tracking on the main thread.
                        Bukkit.getScheduler().callSyncMethod(DungeonPlus.instance.plugin as Plugin) {
                            player.gameMode = DungeonPlus.pluginManager.gameMode
                            PlayerRespawnEvent(player, player.location, false).call()
                            team.playerOperation(player.uniqueId, TeamOperationType.QUIT, true)
                            DungeonPlus.dungeonManager.resetPlayerDungeon(player.uniqueId)
                        }
                        player.run {
                            // Sends the player back to the location the database holds for them,
                            // with reset set to true.
                            val location = database.getPlayerLocation(this)
                            this@Dungeon.teleport(location, this, true)
                            // On a BungeeCord setup, the proxy is told of the leave through a
                            // UTF-8 JSON packet that carries the function name and the player's
                            // UUID.
                            if (PluginManager.BUNGEE_CORD) {
                                player.sendPluginMessage(
                                    DungeonPlus.instance.plugin as Plugin, "dungeonplus:bungeecore", DungeonPlus.gson.toJson(
                                        MessageDataPacket(
                                            (hashMapOf(
                                                "function" to "DUNGEON-PLAYER-LEAVE"
                                            )).toByteArray(), listOf(player.uniqueId)
                                        )
                                    ).toByteArray(Charsets.UTF_8)
                                )
                            }
                        }
                    } else {
                        end(false, EndType.FAILURE)
                    }
                }
            }
    }

    /**
     * Only acts for players who have a deaths entry and are in spectator mode. The entry's first
     * value is the revives left, and the second is the death location.
     */
    override fun revive(player: Player, defaultLocation: Boolean, force: Boolean) {
        if (dungeonMeta.deaths.containsKey(player.uniqueId)) {
            if (player.gameMode == GameMode.SPECTATOR) {
                dungeonMeta.deaths[player.uniqueId]!!.run {
                    // Example: with 1 revive left, a revive stores 0 and reports 0; the next
                    // unforced try is refused. A forced revive skips this check and uses no
                    // revive.
                    if (first < 1 && !force) {
                        player.sendLang("dungeon.game.un-revive")
                    } else {
                        val location = if (defaultLocation) {
                            getDefaultLocation(dungeonWorld)
                        } else {
                            // When the revive meta enables "death-location", the player revives
                            // one block above where they died.
                            if (dungeonMeta.revive["death-location"] as Boolean) {
                                second.add(0.0, 1.0, 0.0)
                            } else {
                                getDefaultLocation(dungeonWorld)
                            }
                        }
                        if (!force) {
                            dungeonMeta.deaths[player.uniqueId] = first - 1 toPair second
                            player.sendLang("dungeon.game.revive", first - 1)
                        }
                        // Cancels the "player-all-death" internal task before the dungeon game
                        // mode, the teleport and the respawn event are applied.
                        Bukkit.getScheduler().callSyncMethod(DungeonPlus.instance.plugin as Plugin) {
                            this@Dungeon.cancelInternalTask("player-all-death")
                            player.gameMode = gameMode
                            teleport(location, player)
                            PlayerRespawnEvent(player, location, false).call()
                        }
                    }
                }
            }
        }
    }

    /**
     * Schedules the auto-start component closure as the internal task "auto-start".
     */
    internal fun autoStartComponent() {
        this@Dungeon.submitInternalTask(
            "auto-start", 1, true, false, false, DungeonAutoStartComponentClosure1x1(dungeonContent)
        )
    }

    /**
     * The default location is evaluated at call time, so using it needs dungeonWorld. The move
     * itself is handed to the teleport closure through submit.
     */
    fun teleport(
        location: Location = getDefaultLocation(dungeonWorld),
        player: Entity? = null,
        reset: Boolean = false,
        afterFunc: (() -> Unit)? = null
    ) {
        submit(executor = DungeonTeleportClosure(player, this, afterFunc, reset, location))
    }

    /**
     * Returns the same stored Location object after pointing it at the given world, so callers
     * share and can change that one instance.
     */
    fun getDefaultLocation(world: World): Location {
        if (!::defaultSpawnLocation.isInitialized) {
            return world.spawnLocation
        }
        defaultSpawnLocation.world = world
        return defaultSpawnLocation
    }

    fun sendGroupMessage(string: String) {
        team.sendTeamMessage(string)
    }

    fun sendPlayerMessage(player: Player, string: String) {
        team.sendMessage(player, string)
    }

    fun clearDungeonTasks() {
        // Replaces the map rather than clearing it, so references to the old map keep its tasks.
        // It also drops the "interact-particle" meta.
        dungeonTask = HashMap()
        dungeonMeta.remove("interact-particle")
    }


    /**
     * Returns the players still in the world after the teleports, so callers can see who did not
     * leave.
     */
    fun clearDungeonPlayers(): List<Player> {
        if (dungeonWorld.players.isNotEmpty()) {
            debug(
                Level.INFO, "${dungeonWorld.name} 正在将地牢内 {0} 个玩家传出地牢", dungeonWorld.players.size
            )
            dungeonWorld.players.forEach {
                it.teleport(database.getPlayerLocation(it), TeleportCause.UNKNOWN)
            }
            debug(
                Level.INFO, "${dungeonWorld.name} 地牢内目前剩余 {0} 个玩家", dungeonWorld.players.size
            )
        }
        return dungeonWorld.players
    }

    fun clearDungeonEntities(info: Boolean = false) {
        if (info) {
            debug(
                Level.INFO, "${dungeonWorld.name} 正在清除地牢内 {0} 个实体", dungeonWorld.entities.size
            )
        }
        // Removes every non-player entity; the info flag only controls logging.
        dungeonWorld.entities.filter { it !is Player }.forEach { entity ->
            entity.remove()
        }
    }

    fun clearDungeonChunks() {
        // Unloads all chunks without saving them when instanceKeep is off, or whenever 3000 or
        // more are loaded. For example, instanceKeep on with 3500 chunks still unloads.
        if (!DungeonPlus.mapManager.instanceKeep || dungeonWorld.loadedChunks.size >= 3000) {
            debug(
                Level.INFO, "${dungeonWorld.name} 正在卸载地牢内 {0} 个区块", dungeonWorld.loadedChunks.size
            )
            dungeonWorld.loadedChunks.forEach {
                it.unload(false)
            }
            // Warns the console if 3000 or more chunks remain loaded after the unload.
            if (dungeonWorld.loadedChunks.size >= 3000) {
                console().sendMessage("§6DungeonPlus: ${dungeonWorld.name} §f区块数量加载大于 §63000 §f个区块,强制卸载 §7(副本结束时)")
            }
        }
    }

}
