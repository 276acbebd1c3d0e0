/*
 * Edits a dungeon's obstacle groups from chat. Each group holds two string lists, block data and
 * action scripts. Add, edit and remove change one of those lists, chosen by node key, and then
 * redraw that group's listing. Create and delete change the group map itself and then redraw the
 * full editor of the same dungeon through the editor manager. Instances come only from the
 * companion factory, because the constructor is private.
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
import org.pelreren.ersha.dungeon.taboolib.module.chat.RawMessage
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

class DungeonObstacleEditor
    private constructor(val dungeonContent: DungeonContent)
    : DungeonEditor {

    // Holds the same map object that the dungeon content keeps, so groups added or removed here
    // are the content's own groups.
    var obstacleGroup: ConcurrentHashMap<String, DungeonObstacleGroup> = dungeonContent.dungeonObstacle.dungeonObstacleGroup

    override fun send(player: Player, group: String) {
        sendScriptDataList(player, group)
    }

    override fun add(player: Player, group: String, node: String, text: String) = edit(player, group, node, text, null)

    override fun remove(player: Player, group: String, node: String, line: Int?) {
        val list = getList(group, node)

        // With no line, the list must be non-empty and its last entry is removed; for example, a
        // size of 3 removes index 2. With a line, that line must be below the size.
        if (list.size > (line ?: 0)) {
            list.removeAt(line ?: (list.size - 1))
            send(player, group)
        }
    }

    override fun edit(player: Player, group: String, node: String, text: String, line: Int?) {
        val list = getList(group, node)

        // A null line is compared against -1, so an append always passes, even on an empty list. A
        // given line must be an existing index to be replaced.
        if (list.size > (line ?: -1)) {
            if (line != null) list[line] = text else list.add(text)
            send(player, group)
        }
    }

    override fun create(player: Player, group: String) {
        // A name already in use is reported on the console, and the existing group is kept
        // unchanged.
        if (obstacleGroup.containsKey(group)) {
            console().sendLang("command.edit.error", group)
            return
        }

        obstacleGroup[group] = DungeonObstacleGroup.create(group)
        DungeonPlus.editorManager.getEditor(dungeonContent.dungeonName)?.send(player, "all")
    }

    override fun delete(player: Player, group: String) {
        obstacleGroup.remove(group); DungeonPlus.editorManager.getEditor(dungeonContent.dungeonName)?.send(player, "all")
    }

    override fun sendScriptDataList(sender: CommandSender, group: String) {
        RawMessage().apply {
            // Nothing is sent when the group is missing. The header and the block label go out as
            // one message, and the action label goes out as a second one.
            obstacleGroup[group]?.apply {
                append("§6${group} §3§l障碍组 ").append("§f[§c§lㄨ§f]").suggestCommand("/d-e delete obstacle ${group}").newLine()
                append("  §f障碍物数据").hoverText("§7障碍组触发 §f(delete)清除 §7时,将清除列表内所\n§7设区域内的方块,触发 §f(undelete)恢复 §7时将恢\n§7复该列表所设区域的方块,一般使用 §fBlock §7脚\n§7本设置").sendTo(adaptPlayer(sender))
                sendScriptDataList(sender, obstacleBlock, "obstacle", group, "obstacleBlock", ScriptType.DUNGEON, ScriptType.PLAYER)
                RawMessage().apply {
                    append("  §f障碍组触发时执行").hoverText("§7障碍组触发 §f(delete)清除 §7时,将执行下方所设\n§7脚本内容,支持 §fDUNGEON/PLAYER §7类型脚本").sendTo(adaptPlayer(sender))
                }
                sendScriptDataList(sender, actionScript, "obstacle", group, "actionScript", ScriptType.DUNGEON, ScriptType.PLAYER)
            }
        }
    }

    private fun getList(group: String, node: String): MutableList<String> {
        // An unknown group or node yields a new detached list, so edits to it are accepted but
        // lost, and the redraw shows no change.
        return obstacleGroup[group]?.run {
            when (node) {
                "actionScript" -> actionScript
                "obstacleBlock" -> obstacleBlock
                else -> mutableListOf()
            }
        } ?: mutableListOf()
    }

    companion object {
        fun edit(dungeonContent: DungeonContent) = DungeonObstacleEditor(dungeonContent)
    }
}
