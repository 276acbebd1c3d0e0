/*
 * Edits the four script lists that DungeonContent holds for dungeon setup, start conditions, start
 * actions and completion rewards, choosing one by node key. Add, edit and remove ignore the group
 * argument, change the chosen list in place and then redraw the whole settings listing. Each
 * section is shown with a hover label and is limited to certain script types.
 */
package org.pelreren.ersha.dungeon.internal.manager.editor

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.module.chat.RawMessage

class DungeonOptionEditor
    private constructor(val dungeonContent: DungeonContent)
    : DungeonEditor {

    fun send(player: Player) {
        sendSettingData(player)
    }

    override fun add(player: Player, group: String, node: String, text: String) = edit(player, group, node, text, null)

    override fun remove(player: Player, group: String, node: String, line: Int?) {
        val list = getList(node)

        // Without a line, the last entry of a non-empty list is removed; for example, a size of 2
        // removes index 1. A given line must be below the size, or nothing changes.
        if (list.size > (line ?: 0)) {
            list.removeAt(line ?: (list.size - 1))
            send(player)
        }
    }

    override fun edit(player: Player, group: String, node: String, text: String, line: Int?) {
        val list = getList(node)

        // A null line is checked against -1, so appends always pass. A given line replaces only an
        // existing index.
        if (list.size > (line ?: -1)) {
            if (line != null) list[line] = text else list.add(text)
            send(player)
        }
    }

    private fun sendSettingData(sender: CommandSender) {
        // A fixed group name is passed to every section, because these lists belong to the dungeon
        // as a whole and not to one group.
        val group = "all"
        RawMessage().apply {
            append("§3§l地牢基础").newLine()
            append("  §f地牢启动时初始化").hoverText("§7即在进入地牢世界前执行的脚本内容\n§7只支持 §fINIT §7类型脚本").append(" ").sendTo(adaptPlayer(sender))
            sendScriptDataList(sender, getList("dungeonInitScript"), "option", group, "dungeonInitScript", ScriptType.INIT)

            RawMessage().apply {
                append("  §f地牢启动条件").hoverText("§7即在进入地牢世界前进行条件判断\n§7只支持 §fSYSTEM §7类型脚本").append(" ").sendTo(adaptPlayer(sender))
            }
            sendScriptDataList(sender, getList("startConditionScript"), "option", group, "startConditionScript", ScriptType.SYSTEM)

            RawMessage().apply {
                append("  §f地牢启动执行").hoverText("§7即在进入地牢世界后执行的脚本内容\n§7支持 §fDUNGEON/PLAYER §7脚本类型").append(" ").sendTo(adaptPlayer(sender))
            }
            sendScriptDataList(sender, getList("startActionScript"), "option", group, "startActionScript", ScriptType.DUNGEON, ScriptType.PLAYER)

            RawMessage().apply {
                append("  §f地牢通关奖励").hoverText("§7触发 §fEnd §7脚本结束地牢时执行的脚本内容\n§7支持 §fDUNGEON/PLAYER §7脚本类型").append(" ").sendTo(adaptPlayer(sender))
            }
            sendScriptDataList(sender, getList("dungeonRewardScript"), "option", group, "dungeonRewardScript", ScriptType.DUNGEON, ScriptType.PLAYER)
        }
    }

    private fun getList(node: String): MutableList<String> {
        // Unknown node keys get a fresh detached list, so edits to them are dropped without any
        // error.
        return when (node) {
            "dungeonInitScript" -> dungeonContent.dungeonInitScript
            "startConditionScript" -> dungeonContent.startConditionScript
            "startActionScript" -> dungeonContent.startActionScript
            "dungeonRewardScript" -> dungeonContent.dungeonRewardScript
            else -> mutableListOf()
        }
    }

    companion object {
        /**
         * This is the only way to build the editor, because the constructor is private.
         */
        fun edit(dungeonContent: DungeonContent) = DungeonOptionEditor(dungeonContent)
    }
}
