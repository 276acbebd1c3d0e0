/*
 * Tracks dungeons opened for editing, keyed by dungeon name, along with per-player selectors,
 * per-entity monster selectors and pending edit requests keyed by UUID. edit either lets the
 * owning team back into a running session or builds a new Dungeon on the main thread, registers a
 * DungeonGlobalEditor and a Selector for each team player, and starts it. save and cancelEditor
 * both add the name to protectionList, end the dungeon and queue a BasicTask through the task
 * manager. While a name is listed, edit refuses entry and check returns true.
 */
package org.pelreren.ersha.dungeon.internal.manager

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
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

class EditorManager {

    /**
     * Names of edit sessions that are being saved or cancelled; save drops its entry only after
     * its delayed cleanup.
     */
    internal val protectionList = mutableListOf<String>()

    private val selectorData = ConcurrentHashMap<UUID, Selector>()

    /**
     * Keyed by entity UUID and filled through setMonsterSelectorData; unlike the other maps it is
     * a plain HashMap.
     */
    private val monitorData = HashMap<UUID, Selector.Monster>()

    val dungeonEditor = ConcurrentHashMap<String, DungeonEditor>()
    val dungeonData = ConcurrentHashMap<String, Dungeon>()

    /**
     * Pending edit requests per entity UUID; castRequest replaces any earlier request from the
     * same entity.
     */
    var request: ConcurrentHashMap<UUID, DungeonEditRequest> = ConcurrentHashMap()

    fun edit(team: Team, dungeonName: String) {
        if (dungeonData.containsKey(dungeonName)) {
            val dungeon = dungeonData[dungeonName]
            // Only the team whose uniqueId matches the session's team may re-enter. Any other team
            // gets the repeat message with its own leader's name, or the fixed fallback text when
            // it has no leader.
            if (dungeon?.team?.uniqueId == team.uniqueId) {
                if (protectionList.contains(dungeonName)) {
                    team.sendTeamMessage(console().asLangText("dungeon-edit", dungeonName))
                } else {
                    dungeon.teleport()
                }
            } else {
                team.sendTeamMessage(console().asLangText("dungeon-edit-repeat", dungeonName, team.getLeader()?.name ?: "队长不存在"))
            }
        } else {
            // With no session yet, the content is looked up for the leader, and a null result ends
            // the call with no message.
            val dungeonContent = DungeonPlus.contentManager.getContent(dungeonName, true, team.getLeader())
            if (dungeonContent != null) {
                // The Future from callSyncMethod is not awaited, so edit returns before the
                // dungeon exists. A second call in that gap finds no dungeonData entry.
                Bukkit.getScheduler().callSyncMethod(DungeonPlus.instance.plugin) {
                    val dungeon = Dungeon.builder(team, dungeonContent, null, false)
                    if (dungeon != null) {
                        dungeonData[dungeonName] = dungeon
                        DungeonGlobalEditor(dungeonContent).run {
                            dungeonEditor[dungeonName] = this
                        }
                        // Every player of the team under PlayerStateType.ALL gets a fresh
                        // Selector, replacing any earlier one.
                        for (player in dungeon.team.getPlayers(PlayerStateType.ALL)) {
                            selectorData[player.uniqueId] = Selector()
                        }
                        dungeon.start(true)
                    }
                }
            }
        }
    }

    fun save(dungeonName: String) {
        if (dungeonData.containsKey(dungeonName)) {
            val dungeon = dungeonData[dungeonName]!!
            // The leader is read before end runs and is reused for the message and the map lookup
            // in the task.
            val leader = dungeon.team.getLeader()
            // 保护编辑地图
            protectionList.add(dungeonName)

            // 保存地图
            dungeon.dungeonWorld.save()

            // 以保存方式结束编辑器
            dungeon.end(false, EndType.EDIT_SAVE)

            leader?.sendLang("dungeon-edit", dungeon.dungeonName)

            // 移除世界文件
            val id = "save-map-" + dungeon.dungeonName
            // The world cleanup is not done inline but queued under the id "save-map-<name>" with
            // setTime(3).
            BasicTask().action {
                val world = dungeon.dungeonWorld
                val worldFolder = world.worldFolder

                worldFolder.listFiles()!!.forEach {
                    // Matching is by substring, so any file whose name contains poi, uid or
                    // session.lock is deleted before the folder is handed to updateMapFolder.
                    if (it.name.contains("poi") || it.name.contains("uid") || it.name.contains("session.lock")) {
                        it.delete()
                    }
                }

                val folder = worldFolder
                // The world is unloaded with saving on before its folder updates the map file
                // named by dungeonMap.
                Bukkit.unloadWorld(world, true)
                DungeonPlus.mapManager.getMap(dungeon.dungeonMap!!.mapFileName, leader).updateMapFolder(dungeon.dungeonName, folder)

                // 延迟 50 tick 后解除保护状态
                submit(delay = 50) {
                    protectionList.remove(dungeonName)
                    DungeonPlus.actionScriptManager.removeDungeonActionCache(dungeonName)
                }
            }.apply {
                setTime(3)
                this.id = id
            }.run {
                DungeonPlus.taskManager.runTask(id, this)
            }
        }
    }

    // 不保存退出编辑器
    fun cancelEditor(dungeonName: String): Boolean {
        // Cancelling ends the dungeon with the same EndType.EDIT_SAVE as save but skips
        // dungeonWorld.save(). Its cleanup task runs under "cancel-map-<name>". Returns false when
        // no session exists.
        val dungeon = dungeonData[dungeonName]
        if (dungeon != null) {
            protectionList.add(dungeonName)
            dungeon.end(false, EndType.EDIT_SAVE)
            val id = "cancel-map-" + dungeon.dungeonName
            BasicTask().action(EditorManagerCancelEditorClosure1x1(dungeon, this, dungeonName)).apply {
                setTime(3)
                this.id = id
            }.run {
                DungeonPlus.taskManager.runTask(id, this)
            }
            return true
        }
        return false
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
        // A missing name yields null, since the nullable cast accepts null.
        return dungeonEditor[dungeonName] as DungeonGlobalEditor?
    }

    fun check(dungeonContent: DungeonContent): Boolean {
        return protectionList.contains(dungeonContent.dungeonName)
    }
}
