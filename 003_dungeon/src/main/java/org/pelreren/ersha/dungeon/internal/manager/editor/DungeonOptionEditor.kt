/*
 * Edits four script lists of a DungeonContent from commands and shows them to a player as chat
 * text. Each change gets its list through getList, which maps a node name to a DungeonContent
 * list. After a change passes its index check, the whole menu is sent again, so the player sees
 * the current lists. Add is an edit with no line, which appends.
 */
package org.pelreren.ersha.dungeon.internal.manager.editor

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.module.chat.TellrawJson

class DungeonOptionEditor private constructor(val dungeonContent: DungeonContent) : DungeonEditor {
    
    companion object {
        /**
         * This is the only way to build an editor, since the constructor is private; each call
         * wraps the given content in a new instance.
         */
        fun edit(dungeonContent: DungeonContent): DungeonOptionEditor {
            return DungeonOptionEditor(dungeonContent)
        }
    }
    
    fun send(player: Player) {
        sendSettingData(player)
    }
    
    override fun add(player: Player, group: String, node: String, text: String) {
        this.edit(player, group, node, text, null)
    }
    
    override fun remove(player: Player, group: String, node: String, line: Int?) {
        val list = this.getList(node)
        // A null line is treated as 0 for the check, so the list must not be empty; removeAt
        // then targets the last element.
        if (list.size > (line ?: 0)) {
            list.removeAt(line ?: list.lastIndex)
            this.send(player)
        }
    }
    
    override fun edit(player: Player, group: String, node: String, text: String, line: Int?) {
        val list = this.getList(node)
        // A null line means append; a line must be below list.size.
        if (list.size > (line ?: -1)) {
            if (line != null) {
                list[line] = text
            } else {
                list.add(text)
            }
            this.send(player)
        }
    }
    
    /**
     * Sends a heading, then a label for each of the four lists with hover text naming the allowed
     * script types. Each label is followed by that list's entries, passed to sendScriptDataList
     * with the "option" group, the node name and those types.
     */
    private fun sendSettingData(sender: CommandSender) {
        var json: TellrawJson
        
        json = TellrawJson()
        json.append("§3§l地牢基础").newLine()
        
        json.append("  §f地牢启动时初始化")
            .hoverText("§7即在进入地牢世界前执行的脚本内容\n§7只支持 §fINIT §7类型脚本")
            .append(" ")
        json.sendTo(adaptPlayer(sender))
        sendScriptDataList(sender, this.getList("dungeonInitScript"), "option", "all", "dungeonInitScript", *arrayOf(ScriptType.INIT))
        
        json = TellrawJson()
        json.append("  §f地牢启动条件")
            .hoverText("§7即在进入地牢世界前进行条件判断\n§7只支持 §fSYSTEM §7类型脚本")
            .append(" ")
        json.sendTo(adaptPlayer(sender))
        sendScriptDataList(sender, this.getList("startConditionScript"), "option", "all", "startConditionScript", *arrayOf(ScriptType.SYSTEM))
        
        json = TellrawJson()
        json.append("  §f地牢启动执行")
            .hoverText("§7即在进入地牢世界后执行的脚本内容\n§7支持 §fDUNGEON/PLAYER §7脚本类型")
            .append(" ")
        json.sendTo(adaptPlayer(sender))
        sendScriptDataList(sender, this.getList("startActionScript"), "option", "all", "startActionScript", *arrayOf(ScriptType.DUNGEON, ScriptType.PLAYER))
        
        json = TellrawJson()
        json.append("  §f地牢通关奖励")
            .hoverText("§7触发 §fEnd §7脚本结束地牢时执行的脚本内容\n§7支持 §fDUNGEON/PLAYER §7脚本类型")
            .append(" ")
        json.sendTo(adaptPlayer(sender))
        sendScriptDataList(sender, this.getList("dungeonRewardScript"), "option", "all", "dungeonRewardScript", *arrayOf(ScriptType.DUNGEON, ScriptType.PLAYER))
    }
    
    /**
     * An unknown node gets a new empty list that is not kept, so an add on it leaves the content
     * unchanged, but the menu is still sent.
     */
    private fun getList(node: String): MutableList<String> {
        return when (node) {
            "startActionScript" -> dungeonContent.startActionScript
            "startConditionScript" -> dungeonContent.startConditionScript
            "dungeonRewardScript" -> dungeonContent.dungeonRewardScript
            "dungeonInitScript" -> dungeonContent.dungeonInitScript
            else -> ArrayList()
        }
    }
    
}
