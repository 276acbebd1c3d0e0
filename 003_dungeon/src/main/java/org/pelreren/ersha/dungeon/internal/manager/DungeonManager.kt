/*
 * Keeps track of running dungeons, which dungeon each player is in, offline timeouts and a timed
 * queue for starting dungeons. addDungeon and removeDungeon keep three maps in step: dungeons by
 * uuid, dungeons by name, and each team member's UUID mapped to a dungeon uuid, which the
 * getDungeon lookups read. An offline player gets a delayed task that makes them leave, and
 * takeOfflineWaiting cancels that task. dungeonTask runs asynchronously every 20 ticks, showing
 * particle borders and triggering each dungeon's tasks. DungeonQueue is started from init and,
 * once per interval, starts up to same-time-amount queued teams.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import org.bukkit.Bukkit
import org.bukkit.World
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.getLeaderName
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText
import org.pelreren.ersha.dungeon.utils.particle.BorderAboutBlock

class DungeonManager {
    /**
     * Keyed by dungeonUuid. It is a concurrent map because the asynchronous dungeonTask iterates
     * over its values.
     */
    private val dungeonTempData = ConcurrentHashMap<UUID, Dungeon>()
    private val dungeonList = ConcurrentHashMap<String, MutableList<Dungeon>>()

    /**
     * Maps a player's UUID to a dungeonUuid. It is a plain HashMap with no locking.
     */
    private val playerTempDungeonData = HashMap<UUID, UUID>()

    /**
     * Holds at most one pending timeout task per player, because addOfflineWaiting uses
     * computeIfAbsent.
     */
    private val waitingOfflineTimeOutList = HashMap<UUID, BukkitTask>()

    /**
     * Converts the configured seconds to ticks, so 30 becomes 600. The value is read from the
     * configuration on first use, and the cast fails if the setting is not an Int.
     */
    private val timeOutTime: Long by lazy {
        (DungeonPlus.pluginManager.configuration["wait-offline-time-out"] as Int) * 20L
    }

    var dungeonQueue = DungeonQueue()

    init {
        // queue() only creates requestData and queueData when the queue is enabled. Otherwise they
        // stay uninitialized.
        dungeonQueue.queue()
    }

    fun addDungeon(dungeon: Dungeon) {
        dungeonTempData[dungeon.dungeonUuid] = dungeon
        // The list for a name is created on demand, and every team member is mapped to this
        // dungeon.
        dungeonList.computeIfAbsent(dungeon.dungeonName) { ArrayList() }.add(dungeon)
        dungeon.team.players.forEach {
            setPlayerDungeon(it, dungeon)
        }
    }

    fun removeDungeon(dungeon: Dungeon) {
        dungeonTempData.remove(dungeon.dungeonUuid)
        // computeIfAbsent leaves an empty list stored under the name even when no dungeon of that
        // name was registered.
        dungeonList.computeIfAbsent(dungeon.dungeonName) { ArrayList() }.remove(dungeon)
        dungeon.team.players.forEach {
            resetPlayerDungeon(it)
        }
    }

    fun getDungeons(): List<Dungeon> = dungeonTempData.values.toList()

    /**
     * Returns the live list held in the map, creating an empty list on the first query for a name.
     */
    fun getDungeonList(dungeonName: String): List<Dungeon> = dungeonList.computeIfAbsent(dungeonName) { ArrayList() }

    fun setPlayerDungeon(player: UUID, dungeon: Dungeon) {
        playerTempDungeonData[player] = dungeon.dungeonUuid
    }

    fun resetPlayerDungeon(player: UUID) {
        playerTempDungeonData.remove(player)
    }

    /**
     * Finds the dungeon through the world's first player, so a world with no players gives null.
     */
    fun getDungeon(world: World): Dungeon? = getDungeon(world.players.firstOrNull() ?: return null)

    fun getDungeon(entity: Entity): Dungeon? = getDungeon(entity.uniqueId)

    /**
     * Resolves player to dungeonUuid to Dungeon. The result is null if either mapping is missing,
     * for example when the uuid still points at a dungeon already removed from dungeonTempData.
     */
    fun getDungeon(uuid: UUID): Dungeon? {
        return if (playerTempDungeonData.containsKey(uuid)) {
            playerTempDungeonData[uuid]?.let { dungeonTempData[it] }
        } else {
            null
        }
    }

    // Schedules the player to leave their dungeon once the offline timeout elapses
    fun addOfflineWaiting(player: Player): BukkitTask {
        // If the player already has a task, that task is returned unchanged and keeps its original
        // timer. The new task makes the player leave after timeOutTime ticks and then clears its
        // own entry.
        return waitingOfflineTimeOutList.computeIfAbsent(player.uniqueId) {
            Bukkit.getScheduler().runTaskLater(DungeonPlus.instance.plugin, Runnable {
                DungeonPlus.dungeonManager.getDungeon(player)?.leave(player)
                takeOfflineWaiting(player.uniqueId)
            }, timeOutTime)
        }
    }

    fun takeOfflineWaiting(player: UUID) {
        // The key is checked first because the !! on remove would throw for a player with no
        // pending task.
        if (waitingOfflineTimeOutList.containsKey(player)) {
            waitingOfflineTimeOutList.remove(player)!!.cancel()
        }
    }

    // World names have the form "dungeon_<name>[_edit]", with '^' standing in for '_' in the name
    fun getDungeonName(entity: Entity): String {
        // For example, "dungeon_cave^one_edit" gives "cave_one". A world name without "dungeon_"
        // makes the [1] index throw, so this needs a dungeon world.
        return entity.world.name.split("dungeon_")[1].split("_edit")[0].replace("^", "_")
    }

    fun isCommonDungeonWorld(entity: Entity): Boolean {
        return entity.world.name.contains("dungeon_")
    }

    fun isDungeonEditWorld(entity: Entity): Boolean {
        return entity.world.name.contains("_edit")
    }

    fun isCommonDungeonWorld(world: World): Boolean {
        return world.name.contains("dungeon_")
    }

    fun isDungeonEditWorld(world: World): Boolean {
        return world.name.contains("_edit")
    }

    /**
     * Both checks match the substring anywhere in the world name.
     */
    fun isDungeonWorld(entity: Entity): Boolean {
        return isCommonDungeonWorld(entity) || isDungeonEditWorld(entity)
    }

    fun isDungeonWorld(world: World): Boolean {
        return world.name.contains("dungeon_") || world.name.contains("_edit")
    }

    /**
     * Scans the values using equals, not the uuid key.
     */
    fun exist(dungeon: Dungeon): Boolean {
        return dungeonTempData.containsValue(dungeon)
    }

    /**
     * First runs after 20 ticks and then every 20 ticks, off the main thread.
     */
    fun dungeonTask() {
        Bukkit.getScheduler().runTaskTimerAsynchronously(DungeonPlus.instance.plugin, Runnable {
            dungeonTempData.values.forEach {
                if (it.dungeonMeta.data.containsKey("interact-particle")) {
                    // The key was just checked, so computeIfAbsent only fetches the existing map
                    // here. The cast is unchecked.
                    val data = it.dungeonMeta.data.computeIfAbsent("interact-particle") { HashMap<String, BorderAboutBlock>() } as HashMap<String, BorderAboutBlock>
                    data.values.forEach { block ->
                        block.show()
                    }
                }
                if (it.dungeonTask.isNotEmpty()) {
                    // Null tasks are skipped. A failing trigger is rethrown as an
                    // IllegalStateException with a localized message, which stops this run before
                    // the remaining tasks and dungeons.
                    it.dungeonTask.values.filterNotNull().forEach { task ->
                        try {
                            task.trigger()
                        } catch (e: Exception) {
                            throw IllegalStateException(
                                asLangText(
                                    console(),
                                    "dungeon-runtime-error",
                                    it.getLeaderName(), it.dungeonName, "地牢任务 ${task.taskId} 触发异常"
                                ).toString()
                            )
                        }
                    }
                }
            }
        }, 20, 20)
    }

    class DungeonQueue {

        private lateinit var requestData: HashMap<UUID, QueueRequest>

        private lateinit var queueData: LinkedBlockingQueue<UUID>

        /**
         * time is the interval between batches, and same is how many teams are started per batch.
         */
        val time = DungeonPlus.pluginManager.queue["wait-time"] as Int
        val same = DungeonPlus.pluginManager.queue["same-time-amount"] as Int
        val enable = DungeonPlus.pluginManager.queue["enable"] as Boolean

        var task: BukkitTask? = null

        fun queue() {
            if (enable) {
                requestData = HashMap<UUID, QueueRequest>()
                queueData = LinkedBlockingQueue<UUID>()
                // Every 20 * time ticks, up to same team ids are polled. An empty queue leaves the
                // list shorter.
                task = Bukkit.getScheduler().runTaskTimerAsynchronously(DungeonPlus.instance.plugin, Runnable {
                    val list = ArrayList<UUID>()
                    for (i in 0 until same) {
                        val uuid = queueData.poll() ?: continue
                        list.add(uuid)
                    }
                    list.forEach {
                        // The request is removed under the lock, so cancel and start cannot both
                        // take it. Ids whose request is already gone are skipped.
                        val request = synchronized(requestData) { requestData.remove(it) } ?: return@forEach
                        request.start()
                    }

                    // Copies the requests under the lock, then prompts them outside it.
                    synchronized(requestData) { requestData.values.toList() }.forEach {
                        it.prompt()
                    }
                }, 20L, 20L * time)
            }
        }

        fun request(dungeonName: String, team: Team, params: Array<String>?) {
            val uniqueId = team.uniqueId
            // Removing before adding moves a repeated request to the back of the queue.
            queueData.remove(uniqueId)
            queueData.add(uniqueId)
            val time = time * same
            // This works out to wait-time times the queue size. For example, wait-time 10, same 2
            // and size 3 give 20 * 3 / 2 = 30.
            val waitTime = (time * queueData.size) / same
            // queueSize starts as the team's position when it joined.
            val request = QueueRequest(queueData.size, dungeonName, team, params)
            synchronized(requestData) { requestData[uniqueId] = request }
            team.sendTeamMessage(
                asLangText(
                    console(),
                    "start-wait-queue-wait",
                    queueData.size,
                    waitTime,
                    dungeonName
                )
            )
        }

        fun cancel(player: Player, team: Team, message: Boolean): Boolean {
            // The isInitialized check covers a disabled queue. The method returns false when the
            // team had no pending request.
            return if (this::requestData.isInitialized && synchronized(requestData) { requestData.remove(team.uniqueId) } != null) {
                queueData.remove(team.uniqueId)
                if (message) {
                    team.sendTeamMessage(
                        asLangText(
                            console(),
                            "start-wait-queue-cancel",
                            player.name
                        )
                    )
                }
                true
            } else {
                false
            }
        }

        class QueueRequest(
            var queueSize: Int,
            val dungeonName: String,
            val team: Team,
            val params: Array<String>?
        ) {
            fun prompt() {
                // Each prompt lowers the stored position before computing the wait with integer
                // division. For example, position 3 with wait-time 10 and same 2 becomes 2, giving
                // 2 * 10 / 2 = 10.
                queueSize--
                val time: Int =
                    queueSize * DungeonPlus.dungeonManager.dungeonQueue.time / DungeonPlus.dungeonManager.dungeonQueue.same
                team.sendTeamMessage(
                    asLangText(
                        console(),
                        "start-wait-queue-wait",
                        queueSize,
                        time,
                        dungeonName
                    )
                )
            }

            fun start() {
                // The request has already been removed from the queue. If the content is missing
                // or the builder returns null, nothing starts and no message is sent.
                DungeonPlus.contentManager.getContent(dungeonName, false)?.let {
                    val dungeon = Dungeon.builder(team, it, params, false)
                    dungeon?.start()
                }
            }
        }
    }
}
