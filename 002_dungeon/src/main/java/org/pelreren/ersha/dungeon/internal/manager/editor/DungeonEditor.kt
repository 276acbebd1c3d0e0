/*
 * Defines the editor operations as no-op defaults and a shared routine that renders a list of
 * script entries as clickable chat lines. Each entry gets edit and remove buttons whose /d-e
 * commands carry the type, group or type, node or name and the entry's index. An add button,
 * carrying the allowed script types, follows the last entry.
 */
package org.pelreren.ersha.dungeon.internal.manager.editor

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.module.chat.RawMessage
import org.pelreren.ersha.dungeon.utils.StringUtil

interface DungeonEditor {

    fun delete(player: Player, group: String){}

    fun create(player: Player, group: String){}

    fun send(player: Player, group: String){}

    fun add(player: Player, group: String, node: String, text: String){}

    fun remove(player: Player, group: String, node: String, line: Int?){}

    fun edit(player: Player, group: String, node: String, text: String, line: Int?){}

    fun save() {}

    fun sendScriptDataList(sender: CommandSender, group: String){}

    fun sendScriptDataList(sender: CommandSender, list: MutableList<String>, type: String, groupOrType: String, nodeOrName: String, vararg script: ScriptType){
        var temp = RawMessage()
        // An empty list sends only the add button at index 0, and the loop below then does
        // nothing.
        if (list.isEmpty()){
            // The script types are sent as their array text stripped to letters, commas and
            // underscores, so [A, B] becomes A,B.
            temp.append("    §6${list.size}§f: ")
                .append("§f[§a§l+§f]")
                .hoverText("§7点击新增脚本内容")
                .runCommand("/d-e add $type $groupOrType $nodeOrName ${script.contentToString().replace("[^a-zA-Z,_]".toRegex(), "")}")
                .sendTo(adaptPlayer(sender))
        }
        // Entries are sent in chunks of up to 8 lines
        var rows = 0
        list.forEachIndexed { i: Int, s: String ->
            rows ++
            val scriptName = StringUtil.get(s, "\\$(.*?)\\{", 1)
            temp.append("    §6${i}§f: §6${scriptName}")
                .hoverText("§fScript: $s").append(" ")
                .append("§f[§6✎§f]")
                .hoverText("§6左键§f编辑内容\n§6Shift+左键§f复制内容").runCommand("/d-e edit $type $groupOrType $nodeOrName $i")
                .insertion(s).append(" ")
                .append("§f[§c§l〨§f]").runCommand("/d-e remove $type $groupOrType $nodeOrName $i")
            // A message is sent when it holds 8 entries or the last entry was added; with 10
            // entries, one message carries 0-7 and a second carries 8, 9 and the add button.
            if(rows == 8 || list.size == i + 1){
                if(list.size == i + 1){
                    temp.newLine().append("    §6${list.size}§f: ")
                        .append("§f[§a§l+§f]")
                        .hoverText("§7点击新增脚本内容")
                        .runCommand("/d-e add $type $groupOrType $nodeOrName ${script.contentToString().replace("[^a-zA-Z,_]".toRegex(), "")}")
                }
                temp.sendTo(adaptPlayer(sender))
                // A fresh message starts the next chunk so entries already sent are not repeated.
                temp = RawMessage()
                rows = 0
            } else {
                // Entries inside a chunk are split by line breaks; the flush branch adds none,
                // since each chunk is its own message.
                temp.newLine()
            }
        }
    }

}
