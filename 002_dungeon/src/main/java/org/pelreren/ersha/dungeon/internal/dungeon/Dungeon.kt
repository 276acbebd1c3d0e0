/*
 * Runs one dungeon session for a team. The companion builder screens the team, then either queues
 * the request or constructs an instance. start gates the session through a start event, every
 * registered condition and an optional condition script, then asynchronously registers it, runs
 * the init script and creates the world from the map. Session state lives on the instance: the
 * world, spawn point, metadata map, named tasks and rule flags, which the clear methods reset or
 * empty. Leaving and ending fire dungeon events, and player state changes are pushed onto the main
 * thread through the Bukkit scheduler.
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
import org.pelreren.ersha.dungeon.DungeonPlus.dungeonManager
import org.pelreren.ersha.dungeon.DungeonPlus.editorManager
import org.pelreren.ersha.dungeon.DungeonPlus.gson
import org.pelreren.ersha.dungeon.DungeonPlus.instance
import org.pelreren.ersha.dungeon.DungeonPlus.pluginManager
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonEndEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonLeaveEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonStartEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType
import org.pelreren.ersha.dungeon.common.api.event.DungeonEvent
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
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
import org.pelreren.ersha.dungeon.taboolib.module.lang.Level
import org.pelreren.ersha.dungeon.utils.call
import org.pelreren.ersha.dungeon.utils.debug
import org.pelreren.ersha.dungeon.utils.toByteArray
import org.pelreren.ersha.dungeon.utils.toPair
import org.pelreren.ersha.dungeon.utils.bungee.MessageDataPacket
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

/**
 * Instances come only from builder, which checks the team first. params are stored under the
 * "start-params" meta key when a non-edit session starts, and an empty array is stored when they
 * are null.
 */
class Dungeon private constructor(val team: Team,
              val dungeonContent: DungeonContent,
              private val params: Array<String>? = null) : DungeonImpl {
    /**
     * Left uninitialized until something assigns it, so the clear methods and the default teleport
     * location fail if they are called before the world exists.
     */
    lateinit var dungeonWorld: World
    /**
     * Optional custom spawn; getDefaultLocation tests whether it has been initialized and falls
     * back to the world spawn when it has not.
     */
    lateinit var defaultSpawnLocation: Location
    /**
     * Holds keyed session data such as "start-params", "init-dungeon-start-time" and
     * "interact-particle", plus the deaths and revive maps that revive reads.
     */
    var dungeonMeta = DungeonMeta()
    val internalTask = DungeonInternalTask(this)
    var dungeonMap: DungeonMap? = null
    var dungeonArea: DungeonArea? = null
    var dungeonEditMode = false
    var blockBreak = false
    var blockPlace = false
    var pvp = false
    var gameMode: GameMode = GameMode.SURVIVAL
    var difficulty: Difficulty = Difficulty.NORMAL
    /**
     * Named tasks of this session. clearDungeonTasks replaces the whole map rather than clearing
     * it, so anyone holding the old map keeps the old entries.
     */
    var dungeonTask = hashMapOf<String, DungeonTask>()
    val dungeonName: String = dungeonContent.dungeonName
    /**
     * Random per instance, so two sessions of the same dungeon content are still told apart.
     */
    val dungeonUuid: UUID = UUID.randomUUID()

    fun clearDungeonTasks() {
        // The "interact-particle" meta entry is dropped together with the tasks.
        dungeonTask = hashMapOf()
        dungeonMeta.remove("interact-particle")
    }

    /**
     * Sends each player to the location stored for them in the database. The count is logged
     * before and after, and the players still in the world afterwards are returned, so an empty
     * list means everyone left.
     */
    fun clearDungeonPlayers(): MutableList<Player> {
        if (dungeonWorld.players.isNotEmpty()) {
            debug(Level.INFO, "${dungeonWorld.name} 正在将地牢内 {0} 个玩家传出地牢", dungeonWorld.players.size)
            dungeonWorld.players.forEach {
                it.teleport(database.getPlayerLocation(it), PlayerTeleportEvent.TeleportCause.UNKNOWN)
            }
            debug(Level.INFO, "${dungeonWorld.name} 地牢内目前剩余 {0} 个玩家", dungeonWorld.players.size)
        }
        return dungeonWorld.players
    }

    fun clearDungeonEntities(info: Boolean = false) {
        if (info) {
            debug(Level.INFO, "${dungeonWorld.name} 正在清除地牢内 {0} 个实体", dungeonWorld.entities.size)
        }
        // Players are filtered out so that only mobs, items and other entities are removed. The
        // logged count above includes players.
        dungeonWorld.entities.filter { it !is Player }.forEach { it.remove() }
    }

    fun clearDungeonChunks() {
        debug(Level.INFO, "${dungeonWorld.name} 正在卸载地牢内 {0} 个区块", dungeonWorld.loadedChunks.size)
        // Passing false unloads without saving, so block changes in these chunks are discarded.
        dungeonWorld.loadedChunks.forEach { it.unload(false) }
    }

    fun start(): Boolean {
        return start(false)
    }

    /**
     * In edit mode every check is skipped and start stays true. Otherwise the start event, then
     * every condition and then the script must all pass.
     */
    override fun start(edit: Boolean): Boolean {
        var start = false
        run {
            start = true
            dungeonEditMode = edit
            if (!dungeonEditMode) {
                // The event is flagged async when called off the main thread, so listeners know
                // which thread they run on.
                start = DungeonEvent(
                    this,
                    DungeonStartEvent.Before(this),
                    !Bukkit.isPrimaryThread()
                ).call().isCancelled.not()
                // Every registered condition is evaluated even after one fails; any single false
                // refuses the start.
                if (start) DungeonPlus.componentManager.dungeonCondition.values.forEach { if (!it.startCondition(this)) start = false }
                if (start && dungeonContent.startConditionScript.isNotEmpty()) {
                    start = conditionScriptHandle(
                        "start-condition",
                        dungeonContent.startConditionScript,
                        this,
                        listOf(ScriptType.SYSTEM)
                    )
                }
            }
        }
        if (start) {
            // Registration, the init script and world creation run off the caller's thread. Edit
            // sessions are not added to the dungeon manager and get no start params.
            submitAsync {
                if (!dungeonEditMode) {
                    DungeonPlus.dungeonManager.addDungeon(this@Dungeon)
                    dungeonMeta.put(
                        "start-params", params ?: emptyArray<String>()
                    )
                }
                scriptHandle("init", dungeonContent.dungeonInitScript, this@Dungeon, false, listOf(ScriptType.INIT))
                if (dungeonMap != null) {
                    dungeonMeta.put("init-dungeon-start-time", System.currentTimeMillis())
                    // The start time is recorded just before the world is created, so the closure
                    // can measure how long startup took.
                    dungeonMap?.createDungeonWorld(this@Dungeon, WorldCreatorAPI.asyncCreate, DungeonStartClosure2x1(this@Dungeon))
                }
            }
            // Read on the calling thread right after scheduling the async block, so it reflects
            // dungeonMap as it was set before start was called, not any value assigned inside that
            // block.
            return dungeonMap != null
        } else {
            // A refused start under BungeeCord disbands the team and tells the proxy, through the
            // first online player, that the dungeon ended for every team member.
            if (PluginManager.BUNGEE_CORD) {
                val messageDataPacket: MessageDataPacket = MessageDataPacket(
                    hashMapOf(
                        "function" to "DUNGEON-END"
                    ).toByteArray(),
                    team.players
                )
                val bytes = gson.toJson(messageDataPacket).toByteArray()
                team.playerOperation(team.leader, TeamOperationType.DISBAND, true)
                Bukkit.getOnlinePlayers().first()
                    .sendPluginMessage(instance.plugin, "dungeonplus:bungeecore", bytes)
            }
            // A refused dungeon is removed from the manager in every case, proxy or not.
            DungeonPlus.dungeonManager.removeDungeon(this)
            return false
        }
    }

    override fun end(reward: Boolean, type: EndType) {
        // The whole ending runs on the main thread. There the event's async flag is false.
        Bukkit.getScheduler().callSyncMethod(instance.plugin) {
            val dungeonEvent = DungeonEvent(
                this,
                DungeonEndEvent.Before(this, reward, type),
                !Bukkit.isPrimaryThread()
            ).call()
            if (dungeonEvent.isCancelled.not() && !this.dungeonEditMode) {
                // The reward flag is read back from the event, so listeners of the Before event
                // can turn the reward on or off.
                if ((dungeonEvent.sourceEvent as DungeonEndEvent.Before).reward) {
                    scriptHandle("reward", dungeonContent.dungeonRewardScript, this, false, listOf(ScriptType.DUNGEON, ScriptType.PLAYER, ScriptType.DUNGEON))
                }
                // Scheduled as its own main-thread task rather than run inline, so players
                // recorded as dead are reset to the plugin's game mode and respawned in a later
                // tick.
                Bukkit.getScheduler().callSyncMethod(instance.plugin) {
                    team.getPlayers(PlayerStateType.DEATH).forEach {
                        it.gameMode = pluginManager.gameMode
                        PlayerRespawnEvent(it, it.location, false).call()
                    }
                }
                DungeonEvent(
                    this,
                    DungeonEndEvent.After(this, type),
                    !Bukkit.isPrimaryThread()
                ).call()
            }
        }
    }

    /**
     * Cancelling the leave event keeps the player in the dungeon. Otherwise a team of two or more
     * loses just this player, and a smaller team ends the dungeon as a failure with no reward.
     */
    override fun leave(player: Player) {
        val dungeonEvent = DungeonEvent(
            this,
            DungeonLeaveEvent(
                this,
                player,
                player.gameMode == GameMode.SPECTATOR
            ),
            false
        )
        if (dungeonEvent.call().isCancelled.not()) {
            if (team.players.size >= 2) {
                // The team quit and the manager reset run on the main thread. The teleport below
                // is scheduled separately, with reset set, to the player's stored location.
                Bukkit.getScheduler().callSyncMethod(instance.plugin) {
                    player.gameMode = pluginManager.gameMode
                    PlayerRespawnEvent(player, player.location, false).call()
                    team.playerOperation(player.uniqueId, TeamOperationType.QUIT, true)
                    dungeonManager.resetPlayerDungeon(player.uniqueId)
                }
                teleport(player = player, reset = true, location = database.getPlayerLocation(player))
                if (PluginManager.BUNGEE_CORD) {
                    val messageDataPacket: MessageDataPacket = MessageDataPacket(
                        hashMapOf(
                            "function" to "DUNGEON-PLAYER-LEAVE"
                        ).toByteArray(),
                        listOf(player.uniqueId)
                    )
                    val bytes = gson.toJson(messageDataPacket).toByteArray()
                    player.sendPluginMessage(instance.plugin, "dungeonplus:bungeecore", bytes)
                }
            } else {
                end(false, EndType.FAILURE)
            }
        }
    }

    override fun revive(player: Player, defaultLocation: Boolean, force: Boolean) {
        // Only players with a death record who are still spectators can be revived. A deaths entry
        // pairs the remaining revive count with the death location.
        if (dungeonMeta.deaths.containsKey(player.uniqueId) && player.gameMode == GameMode.SPECTATOR) {
            val it = dungeonMeta.deaths[player.uniqueId]!!
            // A forced revive ignores the count and works even at zero.
            if ((it.first as Int) < 1 && !force) {
                player.sendLang("dungeon.game.un-revive")
            } else {
                val location = if (!defaultLocation) {
                    // The death-location flag in the revive settings chooses between one block
                    // above the death point and the default spawn; defaultLocation overrides it.
                    if (dungeonMeta.revive["death-location"] as Boolean) {
                        (it.second as Location).add(0.0, 1.0, 0.0)
                    } else {
                        getDefaultLocation(dungeonWorld)
                    }
                } else {
                    getDefaultLocation(dungeonWorld)
                }
                if (!force) {
                    // Only unforced revives use up a charge. With 2 left, the record becomes 1 and
                    // the player is told 1.
                    dungeonMeta.deaths[player.uniqueId] = (it.first as Int - 1).toPair(it.second)
                    player.sendLang("dungeon.game.revive", it.first as Int - 1)
                }
                Bukkit.getScheduler().callSyncMethod(instance.plugin) {
                    // Cancels the "player-all-death" internal task so that it stops once a player
                    // is alive again.
                    cancelInternalTask("player-all-death")
                    player.gameMode = gameMode
                    teleport(location, player)
                    PlayerRespawnEvent(player, location, false).call()
                }
            }
        }
    }

    internal fun autoStartComponent() {
        submitInternalTask("auto-start", 1, true, false, false, DungeonAutoStartComponentClosure1x1(dungeonContent))
    }

    /**
     * The default location is evaluated when teleport is called. The move itself is scheduled
     * through submit with the closure rather than done inline.
     */
    fun teleport(location: Location = getDefaultLocation(dungeonWorld), player: Entity? = null, reset: Boolean = false, afterFunc: () -> Unit = DungeonTeleportClosure) {
        submit(false, false, 0, 0, null, DungeonTeleportClosure2(player, this, reset, location, afterFunc))
    }

    fun getDefaultLocation(world: World): Location {
        if (!this::defaultSpawnLocation.isInitialized) {
            return world.spawnLocation
        }
        // Returns the shared spawn object after pointing it at the given world, so every caller
        // receives the same Location instance.
        defaultSpawnLocation.world = world
        return defaultSpawnLocation
    }

    fun sendGroupMessage(string: String) {
        team.sendTeamMessage(string)
    }

    fun sendPlayerMessage(player: Player, string: String) {
        team.sendMessage(player, string)
    }

    companion object {

        /**
         * Refuses a null dungeonContent with no message. When the queue is enabled and wait is
         * true, it queues the request and returns null. Otherwise it returns a new, unstarted
         * instance that the caller must start.
         */
        fun builder(
            team: Team,
            dungeonContent: DungeonContent?,
            params: Array<String>? = null,
            wait: Boolean = true
        ): Dungeon? {
            // Refuses when any team member already has a dungeon; building goes ahead only if every
            // member is free.
            if (team.getPlayers(PlayerStateType.ALL).any { dungeonManager.getDungeon(it) != null }) {
                team.sendTeamMessage(console().asLangText("start.repeat"))
                return null
            } else if (dungeonContent != null) {
                // When editorManager.check returns true for this content, the build is refused
                // with the start.protection message.
                return if (!editorManager.check(dungeonContent)) {
                    if (dungeonManager.dungeonQueue.enable && wait) {
                        dungeonManager.dungeonQueue.request(dungeonContent.dungeonName, team, params)
                        null
                    } else {
                        Dungeon(team, dungeonContent, params)
                    }
                } else {
                    team.sendTeamMessage(console().asLangText("start.protection", dungeonContent.dungeonName))
                    null
                }
            }
            return null
        }
    }

}
