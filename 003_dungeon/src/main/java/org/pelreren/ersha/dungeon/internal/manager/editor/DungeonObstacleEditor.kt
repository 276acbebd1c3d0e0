/*
 * Edits one dungeon's obstacle groups in place and shows them as clickable chat. The list
 * operations use getList to turn a group and node into the block list or the action list, change
 * it, and redraw the group with send. Create and delete change the shared group map and then
 * refresh the whole dungeon through the editor registered under its name.
 */
package org.pelreren.ersha.dungeon.internal.manager.editor

import java.util.concurrent.ConcurrentHashMap

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.common.dungeon.obstacle.group.DungeonObstacleGroup
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.module.chat.TellrawJson
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

class DungeonObstacleEditor private constructor(val dungeonContent: DungeonContent) : DungeonEditor {
    /**
     * This is the dungeon content's own map, so edits here take effect on that content without
     * copying.
     */
    var obstacleGroup: ConcurrentHashMap<String, DungeonObstacleGroup> = dungeonContent.dungeonObstacle.dungeonObstacleGroup

    override fun send(player: Player, group: String) {
        sendScriptDataList(player, group)
    }

    /**
     * Appending is edit with a null line, which always passes edit's size check.
     */
    override fun add(player: Player, group: String, node: String, text: String) {
        edit(player, group, node, text, null)
    }

    override fun remove(player: Player, group: String, node: String, line: Int?) {
        // An unknown group or node gives an empty list here, so remove does nothing and sends no
        // refresh.
        val list: MutableList<String> = getList(group, node)

        // A null line removes the last entry. An explicit line must be below the list size.
        if (list.size > (line ?: 0)) {
            list.removeAt((line ?: list.size - 1))
            send(player, group)
        }
    }

    override fun edit(player: Player, group: String, node: String, text: String, line: Int?) {
        // An unknown group or node gives a new list that no group holds, so the text is not kept.
        val list: MutableList<String> = getList(group, node)

        // A line must be below size. A null line appends the text.
        if (list.size > (line ?: -1)) {
            if (line != null) {
                list[line] = text
            } else {
                list.add(text)
            }
            send(player, group)
        }
    }

    override fun create(player: Player, group: String) {
        // Duplicates are reported on the console, and the existing group is kept.
        if (obstacleGroup.containsKey(group)) {
            console().sendLang("command.edit.error", group)
            return
        }

        val obstacle = DungeonObstacleGroup.create(group)
        obstacleGroup[group] = obstacle
        // No refresh is sent if no editor is registered under the dungeon name.
        DungeonPlus.editorManager.getEditor(dungeonContent.dungeonName)?.send(player, "all")
    }

    override fun delete(player: Player, group: String) {
        // Removing an absent group still triggers the refresh.
        obstacleGroup.remove(group)
        DungeonPlus.editorManager.getEditor(dungeonContent.dungeonName)?.send(player, "all")
    }

    override fun sendScriptDataList(sender: CommandSender, group: String) {
        var tellrawJson: TellrawJson = TellrawJson()

        // An unknown group sends nothing. The header and the block label share one message. Both
        // lists are passed DUNGEON and PLAYER types and the node keys that getList accepts.
        obstacleGroup[group]?.let { obstacle ->
            tellrawJson.append("§6${group} §3§l障碍组 ").append("§f[§c§l〨§f]")
                .suggestCommand("/d-e delete obstacle $group").newLine()
            tellrawJson.append("  §f障碍物数据").hoverText("§7障碍组触发 §f(delete)清除 §7时,将清除列表内所\n§7设区域内的方块,触发 §f(undelete)恢复 §7时将恢\n§7复该列表所设区域的方块,一般使用 §fBlock §7脚\n§7本设置").sendTo(adaptPlayer(sender))
            sendScriptDataList(sender, obstacle.obstacleBlock, "obstacle", group, "obstacleBlock", ScriptType.DUNGEON, ScriptType.PLAYER)

            // A new builder keeps the header from being sent a second time.
            tellrawJson = TellrawJson()
            tellrawJson.append("  §f障碍组触发时执行").hoverText("§7障碍组触发 §f(delete)清除 §7时,将执行下方所设\n§7脚本内容,支持 §fDUNGEON/PLAYER §7类型脚本").sendTo(adaptPlayer(sender))
            sendScriptDataList(sender, obstacle.actionScript, "obstacle", group, "actionScript", ScriptType.DUNGEON, ScriptType.PLAYER)
        }
    }

    /**
     * Only obstacleBlock and actionScript resolve to a stored list.
     */
    private fun getList(group: String, node: String): MutableList<String> {
        return when (node) {
            "obstacleBlock" -> {
                obstacleGroup[group]?.obstacleBlock
            }
            "actionScript" -> {
                obstacleGroup[group]?.actionScript
            }
            else -> null
        } ?: mutableListOf()
    }

    companion object {
        fun edit(dungeonContent: DungeonContent): DungeonObstacleEditor {
            return DungeonObstacleEditor(dungeonContent)
        }
    }
}
