/*
 * Keeps the registry of running dungeons. Each dungeon is stored by its UUID and indexed by
 * dungeon name, and each team member's UUID maps to the dungeon's UUID, so lookups by player,
 * entity or world go through two maps. Dungeon worlds are recognised only by substrings of the
 * world name. A repeating task drives every registered dungeon. Offline players get a delayed
 * forced leave unless it is cancelled first, and a nested queue holds team start requests and
 * releases them in batches.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import org.bukkit.Bukkit
import org.bukkit.World
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.getDataFolder
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit
import org.pelreren.ersha.dungeon.utils.getLeaderName
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText
import org.pelreren.ersha.dungeon.utils.particle.BorderAboutBlock

class DungeonManager {

    /**
     * Source of truth for running dungeons: a dungeon counts as existing only while its UUID is a
     * key here.
     */
    private val dungeonTempData = ConcurrentHashMap<UUID, Dungeon>()
    /**
     * Holds only UUIDs, so getDungeonList resolves them through dungeonTempData and drops any that
     * are no longer registered.
     */
    private val dungeonList: ConcurrentHashMap<String, MutableList<UUID>> = ConcurrentHashMap()
    /**
     * Player UUID to dungeon UUID. A player belongs to at most one dungeon, so a later
     * setPlayerDungeon overwrites the earlier mapping.
     */
    private val playerTempDungeonData = ConcurrentHashMap<UUID, UUID>()
    private val waitingOfflineTimeOutList = HashMap<UUID, BukkitTask>()
    /**
     * Computed once, on first use, when the first offline wait is scheduled.
     */
    private val timeOutTime: Long by lazy(DungeonManagerTimeOutTimeClosure2)
    var dungeonWorldCacheContainer: File = File(getDataFolder(), "dungeon-caches")
    /**
     * queue() runs at construction, so the queue timer starts as soon as the manager is built, if
     * the queue is enabled.
     */
    var dungeonQueue: DungeonQueue = DungeonQueue().apply { queue() }

    fun addDungeon(dungeon: Dungeon) {
        dungeonTempData.put(dungeon.dungeonUuid, dungeon)
        dungeonList.computeIfAbsent(dungeon.dungeonName) { mutableListOf<UUID>() }.add(dungeon.dungeonUuid)
        // Maps every team member to this dungeon, replacing any dungeon they were mapped to
        // before.
        dungeon.team.players.forEach { setPlayerDungeon(it, dungeon) }
    }

    fun removeDungeon(dungeon: Dungeon) {
        dungeonTempData.remove(dungeon.dungeonUuid)
        // computeIfAbsent means removing a dungeon whose name was never added still leaves an
        // empty list under that name.
        dungeonList.computeIfAbsent(dungeon.dungeonName) { mutableListOf() }.remove(dungeon.dungeonUuid)
        dungeon.team.players.forEach { DungeonPlus.dungeonManager.resetPlayerDungeon(it) }
    }

    fun getDungeons(): List<Dungeon> {
        // Returns a copy, so callers can iterate while dungeons are added or removed.
        return dungeonTempData.values.toList()
    }

    fun getDungeonList(dungeonName: String): List<Dungeon> {
        return dungeonList.computeIfAbsent(dungeonName) { mutableListOf() }.mapNotNull { dungeonTempData[it] }.toList()
    }

    fun getDungeon(world: World): Dungeon? {
        // Resolves through the first player in the world. An empty world gives null even if a
        // dungeon runs there.
        return if (world.players.size > 0) getDungeon(world.players.first()) else null
    }

    fun setPlayerDungeon(player: UUID, dungeon: Dungeon) {
        playerTempDungeonData[player] = dungeon.dungeonUuid
    }

    fun resetPlayerDungeon(player: UUID) {
        playerTempDungeonData.remove(player)
    }

    fun getDungeon(entity: Entity): Dungeon? = getDungeon(entity.uniqueId)

    fun getDungeon(uuid: UUID): Dungeon? {
        // Null when the player has no mapping, or when the mapped dungeon has already been removed
        // from dungeonTempData.
        return if (playerTempDungeonData.containsKey(uuid)) dungeonTempData[playerTempDungeonData[uuid]!!] else null
    }

    fun isDungeonWorld(entity: Entity): Boolean = isCommonDungeonWorld(entity) || isDungeonEditWorld(entity)
    fun isDungeonWorld(world: World): Boolean = isDungeonWorld(world.name)
    fun isDungeonWorld(name: String): Boolean {
        // The second clause implies the first, so any name containing "dungeon_" matches, edit
        // worlds included.
        return name.contains("dungeon_") || name.contains("dungeon_") && name.contains("_edit")
    }

    fun addOfflineWaiting(player: Player): BukkitTask {
        // computeIfAbsent returns the existing task on a repeat call, so the delay is not
        // restarted. runTaskLater counts timeOutTime in ticks.
        return waitingOfflineTimeOutList.computeIfAbsent(player.uniqueId) {
            Bukkit.getScheduler().runTaskLater(DungeonPlus.plugin, Runnable {
                DungeonPlus.dungeonManager.getDungeon(player)?.leave(player)
                // The task removes its own entry after the leave, so a later addOfflineWaiting
                // schedules a fresh one.
                takeOfflineWaiting(player.uniqueId)
            }, timeOutTime)
        }
    }

    fun takeOfflineWaiting(player: UUID) {
        // Cancels a pending forced leave. Unknown players are ignored.
        if (waitingOfflineTimeOutList.containsKey(player)) {
            waitingOfflineTimeOutList.remove(player)!!.cancel()
        }
    }

    // The dungeon name sits after "dungeon_" in the world name, with '^' standing in for '_'
    fun getDungeonName(entity: Entity): String {
        // Example: "dungeon_my^boss_edit" becomes "my^boss_edit", then "my^boss", then "my_boss".
        // A world name without "dungeon_" throws IndexOutOfBoundsException.
        return entity.world.name.split("dungeon_")[1].split("_edit")[0].replace("^", "_")
    }

    fun exist(dungeon: Dungeon): Boolean {
        return dungeonTempData.containsKey(dungeon.dungeonUuid)
    }

    fun dungeonTask() {
        submit(false, false, 0, 20) {
            dungeonTempData.values.forEach { dungeon ->
                dungeon.internalTask.invoke()
                // The particle and task steps run only when updateState returns false after
                // internalTask has been invoked.
                if (!dungeon.internalTask.updateState()) {
                    // The containsKey check keeps computeIfAbsent from creating the entry. The
                    // stored value must be a HashMap of BorderAboutBlock.
                    if (dungeon.dungeonMeta.data.containsKey("interact-particle")) {
                        (dungeon.dungeonMeta.data.computeIfAbsent("interact-particle", DungeonManagerDungeonTaskClosure1x1()) as HashMap<String, BorderAboutBlock>).values.forEach { it.show() }
                    }
                    if (dungeon.dungeonTask.size > 0) {
                        dungeon.dungeonTask.values.filterNotNull().forEach {
                            // Each trigger is caught on its own, so one failing task is logged and
                            // the remaining tasks and dungeons still run.
                            try {
                                it.trigger()
                            } catch (e: Exception) {
                                Bukkit.getLogger().warning(console().asLangText("dungeon-runtime-error", dungeon.getLeaderName(), dungeon.dungeonName, "地牢任务 ${it.taskId} 触发异常"))
                            }
                        }
                    }
                }
            }
        }
    }

    fun isCommonDungeonWorld(entity: Entity): Boolean = isCommonDungeonWorld(entity.world)

    fun isDungeonEditWorld(entity: Entity): Boolean = isDungeonEditWorld(entity.world)

    /**
     * Matches edit worlds too, since they also contain "dungeon_".
     */
    fun isCommonDungeonWorld(world: World): Boolean {
        return world.name.contains("dungeon_")
    }

    fun isDungeonEditWorld(world: World): Boolean {
        val name = world.name
        return name.contains("dungeon_") && name.contains("_edit")
    }

    /**
     * Batches team start requests: a timer releases up to `same` teams per interval and re-prompts
     * the rest.
     */
    class DungeonQueue {

        private var requestData: HashMap<UUID, QueueRequest> = HashMap()
        val time: Int
        /**
         * Assigned only in queue() when enable is true. request must not run before that.
         */
        private lateinit var queueData: LinkedBlockingQueue<UUID>
        val same: Int
        val enable: Boolean
        var task: BukkitTask? = null

        /**
         * Read once from config. A missing or wrongly typed value makes construction throw.
         */
        init {
            time = DungeonPlus.pluginManager.queue["wait-time"] as Int
            same = DungeonPlus.pluginManager.queue["same-time-amount"] as Int
            enable = DungeonPlus.pluginManager.queue["enable"] as Boolean
        }

        fun hasQueue(team: Team): Boolean {
            return requestData.containsKey(team.uniqueId)
        }

        fun queue() {
            if (!enable) return;

            // Resets state, so calling queue() again drops every pending request.
            requestData = HashMap()
            queueData = LinkedBlockingQueue()
            // Runs on the main thread every `time` seconds (20 ticks per second), starting one
            // second after queue is called.
            task = Bukkit.getScheduler().runTaskTimer(DungeonPlus.plugin, Runnable {
                val list: MutableList<UUID> = ArrayList()
                var i = 1
                // Takes at most `same` teams in FIFO order. Example: same=2 and queue [A,B,C]
                // starts A and B, and C waits.
                while (i <= same) {
                    val uuid = queueData.poll()
                    if (uuid != null) list.add(uuid)
                    i++
                }
                for (it in list) {
                    (requestData.remove(it) ?: continue).start()
                }
                // Every team still waiting gets its position reduced by one and a new estimate.
                requestData.values.forEach { it.prompt() }
            }, 20L, 20L * time)
        }

        fun request(dungeonName: String, team: Team, params: Array<String>?) {
            val uniqueId = team.uniqueId
            queueData.remove(uniqueId)
            // Removing first moves a re-requesting team to the back instead of adding a duplicate.
            queueData.add(uniqueId)
            // Equal to time times queue size. Example: time=30, same=2, size=3 gives 30*2*3/2 =
            // 90. Division by zero occurs if same is 0.
            val waitTime = time * same * queueData.size / same
            // The team's position is the queue size right after it joins.
            val request = QueueRequest(queueData.size, dungeonName, team, params)
            requestData[uniqueId] = request
            team.sendTeamMessage(console().asLangText("start-wait-queue-wait", queueData.size, waitTime, dungeonName))
        }

        fun cancel(player: Player, team: Team, message: Boolean): Boolean {
            // Returns whether a request existed. The player only supplies the name shown in the
            // message.
            if (requestData.containsKey(team.uniqueId)) {
                requestData.remove(team.uniqueId)
                queueData.remove(team.uniqueId)
                if (message) team.sendTeamMessage(console().asLangText("start-wait-queue-cancel", player.name))
                return true
            }
            return false
        }

        /**
         * queueSize is the team's position and drops by one on each prompt.
         */
        class QueueRequest(private var queueSize: Int, val dungeonName: String, val team: Team, val params: Array<String>?) {

            fun prompt() {
                queueSize--
                val time: Int = queueSize * DungeonPlus.dungeonManager.dungeonQueue.time / DungeonPlus.dungeonManager.dungeonQueue.same
                team.sendTeamMessage(console().asLangText("start-wait-queue-wait", queueSize, time, dungeonName))
            }

            fun start() {
                val content: DungeonContent? = DungeonPlus.contentManager.getContent(dungeonName, false)
                // If the content is missing or the builder returns null, nothing starts and no
                // message is sent.
                if (content != null) {
                    val dungeon: Dungeon? = Dungeon.builder(team, content, params, false)
                    dungeon?.start()
                }
            }

        }

    }

}
