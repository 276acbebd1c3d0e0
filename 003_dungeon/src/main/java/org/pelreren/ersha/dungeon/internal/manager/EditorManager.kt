/*
 * Tracks dungeon instances opened for editing, keyed by dungeon name, along with their shared
 * editor and per-player selection state. `edit` either sends the owning team back into an existing
 * session or builds a new `Dungeon` on the server thread. A new session is registered with its
 * `DungeonGlobalEditor`, each member gets a `Selector`, and the dungeon is started. `save` and
 * `cancelEditor` end the session and then schedule a sync task that either writes the world folder
 * back to the map or deletes it. While that task is pending, the name sits in `protectionList`,
 * which `edit` and `check` consult.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import org.bukkit.Bukkit
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.editor.DungeonEditRequest
import org.pelreren.ersha.dungeon.internal.manager.editor.DungeonEditor
import org.pelreren.ersha.dungeon.internal.manager.editor.DungeonGlobalEditor
import org.pelreren.ersha.dungeon.internal.manager.editor.Selector
import org.pelreren.ersha.dungeon.internal.manager.task.BasicTask
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

class EditorManager {
    /**
     * Holds names whose save or cancel task has not run yet; a name is added before the dungeon is
     * ended and removed as the task's final step.
     */
    private val protectionList = mutableListOf<String>()

    private val selectorData = ConcurrentHashMap<UUID, Selector>()
    /**
     * Unlike the other maps this is a plain `HashMap`, keyed by entity UUID.
     */
    private val monitorData = HashMap<UUID, Selector.Monster>()

    val dungeonEditor = ConcurrentHashMap<String, DungeonEditor>()
    val dungeonData = ConcurrentHashMap<String, Dungeon>()

    /**
     * Holds one pending request per entity UUID; `castRequest` replaces any earlier one.
     */
    var request: ConcurrentHashMap<UUID, DungeonEditRequest> = ConcurrentHashMap()

    fun edit(team: Team, dungeonName: String) {
        if (dungeonData.containsKey(dungeonName)) {
            val dungeon = dungeonData[dungeonName]
            // Only the team that owns the session may re-enter it; any other team gets the repeat
            // message with its own leader's name.
            if (dungeon?.team?.uniqueId == team.uniqueId) {
                // A save or cancel is still pending, so the team is told and not teleported.
                if (protectionList.contains(dungeonName)) {
                    team.sendTeamMessage(console().asLangText("dungeon-edit", dungeonName))
                    return
                }
                dungeon?.teleport()
            } else {
                team.sendTeamMessage(console().asLangText("dungeon-edit-repeat", dungeonName, team.getLeader().name))
            }
            return
        }

        // If no content is found, nothing is created.
        val content = DungeonPlus.contentManager.getContent(dungeonName, true, team.getLeader()) ?: return

        // The future returned here is ignored, so `edit` returns before the session is registered
        // or started.
        Bukkit.getScheduler().callSyncMethod(DungeonPlus.instance.plugin) {
            val dungeon = Dungeon.builder(team, content)
                ?: return@callSyncMethod

            dungeonData[dungeonName] = dungeon
            // The editor stored here is always a `DungeonGlobalEditor`, which `getEditor` casts
            // back.
            dungeonEditor[dungeonName] = DungeonGlobalEditor(content)

            dungeon.team.getPlayers(PlayerStateType.ALL).forEach { p ->
                // 为每个队员创建选择器
                val uuid = p.uniqueId
                val selector = Selector()
                selectorData[uuid] = selector
            }

            dungeon.start(true)
        }
    }

    fun save(dungeonName: String) {
        if (!dungeonData.containsKey(dungeonName)) return
        val dungeon = dungeonData[dungeonName]!!

        val leader = dungeon.team.getLeader()
        // Protection starts before the dungeon ends, so `edit` cannot reopen the session while the
        // folder is being copied.
        protectionList.add(dungeonName)

        // The world is saved before the dungeon ends, so the folder copied later holds the edits.
        dungeon.dungeonWorld.save()
        dungeon.end(false, EndType.EDIT_SAVE)
        leader.sendLang("dungeon-edit", dungeon.dungeonName)
        // The task id is derived from the dungeon name, so each dungeon has its own save task id.
        val id = "save-map-${dungeon.dungeonName}"
        DungeonPlus.taskManager.runTask(
            id,
            BasicTask().also { task ->
                task.action {
                    val world = dungeon.dungeonWorld
                    val folder: File = world.worldFolder
                    // Any file whose name contains `poi`, `uid` or `session.lock` is deleted
                    // before the folder is handed to the map update.
                    folder.listFiles()!!.forEach { f ->
                        if (f.name.contains("poi") || f.name.contains("uid") || f.name.contains("session.lock")) {
                            f.delete()
                        }
                    }
                    // The world is unloaded before its folder is passed to the map, so the server
                    // no longer holds it.
                    Bukkit.unloadWorld(world, true)
                    DungeonPlus.mapManager
                        .getMap(dungeon.dungeonMap!!.mapFileName, leader)
                        .updateMapFolder(dungeon.dungeonName, folder)
                    protectionList.remove(dungeonName)
                }
                // The task runs synchronously after a `time` of 3, giving `end` a chance to take
                // effect first.
                task.time = 3
                task.id = id
                task.sync = true
            }
        )
    }

    fun cancelEditor(dungeonName: String): Boolean {
        val dungeon = dungeonData[dungeonName] ?: return false
        protectionList.add(dungeonName)

        dungeon.end(false, EndType.EDIT_SAVE)

        val id = "cancel-map-${dungeon.dungeonName}"
        DungeonPlus.taskManager.runTask(
            id,
            BasicTask().also { task ->
                task.action {
                    val world = dungeon.dungeonWorld
                    // The world is unloaded before its folder is deleted recursively.
                    Bukkit.unloadWorld(world, true)
                    val folder: File = world.worldFolder
                    folder.deleteRecursively()
                    // The registry entries are removed only inside the task, so the session stays
                    // visible to `getEditDungeon` until then.
                    dungeonEditor.remove(dungeonName)
                    dungeonData.remove(dungeonName)
                    protectionList.remove(dungeonName)
                }
                task.time = 3
                task.id = id
                task.sync = true
            }
        )
        // Returns `false` only when no session exists under that name; `true` means the cancel was
        // scheduled.
        return true
    }

    fun setMonsterSelectorData(entity: Entity, monster: Selector.Monster) {
        monitorData[entity.uniqueId] = monster
    }

    fun getMonsterSelectorData(entity: Entity): Selector.Monster? {
        return monitorData[entity.uniqueId]
    }

    fun getSelector(entity: Entity): Selector? {
        return selectorData[entity.uniqueId]
    }

    fun getEditDungeon(dungeonName: String): Dungeon? {
        return dungeonData[dungeonName]
    }

    fun castRequest(entity: Entity, request: DungeonEditRequest) {
        this.request[entity.uniqueId] = request
    }

    fun getRequest(entity: Entity): DungeonEditRequest? {
        return request[entity.uniqueId]
    }

    fun getEditor(dungeonName: String): DungeonGlobalEditor? {
        // A missing name yields `null` through the nullable cast.
        return dungeonEditor[dungeonName] as DungeonGlobalEditor?
    }

    /**
     * Returns `true` while a save or cancel is pending for the content's dungeon name.
     */
    fun check(dungeonContent: DungeonContent): Boolean {
        return protectionList.contains(dungeonContent.dungeonName)
    }
}
