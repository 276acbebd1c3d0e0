/*
 * Contract for dungeon editors, where every operation defaults to doing nothing. One shared
 * default method renders a list of script lines as clickable chat. Each line gets its index, a
 * label, an edit button and a remove button that run "/d-e" subcommands. A final "+" entry adds a
 * new script, and output is split into messages of at most eight lines.
 */
package org.pelreren.ersha.dungeon.internal.manager.editor

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.module.chat.TellrawJson
import org.pelreren.ersha.dungeon.utils.StringUtil

interface DungeonEditor {

    fun delete(player: Player, group: String) {}

    fun create(player: Player, group: String) {}

    fun send(player: Player, group: String) {}

    fun add(player: Player, group: String, node: String, text: String) {}

    fun remove(player: Player, group: String, node: String, line: Int?) {}

    fun edit(player: Player, group: String, node: String, text: String, line: Int?) {}

    fun save() {}

    fun sendScriptDataList(sender: CommandSender, group: String) {}

    fun sendScriptDataList(sender: CommandSender, list: List<String>, type: String, groupOrType: String, nodeOrName: String, vararg script: ScriptType) {
        var temp = TellrawJson()
        // An empty list produces only the add entry at index 0, since the loop below does not run.
        if (list.isEmpty()) {
            temp.append("    §6${list.size}§f: ")
                .append("§f[§a§l+§f]").hoverText("§7点击新增脚本内容").runCommand("/d-e add $type $groupOrType $nodeOrName ${script.contentToString().replace("[^a-zA-Z,_]".toRegex(), "")}")
                .sendTo(adaptPlayer(sender))
        }
        // lines sent in the current message, a message holds at most 8 lines
        var count = 0
        list.forEachIndexed { index, line ->
            count++
            val text = StringUtil.get(line, "\\$(.*?)\\{", 1)
            temp.append("    §6${index}§f: §6${text}").hoverText("§fScript: $line").append(" ")
                .append("§f[§6✎§f]").hoverText("§6左键§f编辑内容\n§6Shift+左键§f复制内容").runCommand("/d-e edit $type $groupOrType $nodeOrName $index").insertion(line)
                .append(" ").append("§f[§c§lㄨ§f]").runCommand("/d-e remove $type $groupOrType $nodeOrName $index")

            // The message is flushed after eight lines or after the last one. For example, ten
            // lines send indexes 0–7, then 8–9 followed by the add entry.
            if (count == 8 || list.size == (index + 1)) {
                if (list.size == (index + 1)) {
                    temp.newLine().append("    §6${list.size}§f: ").append("§f[§a§l+§f]").hoverText("§7点击新增脚本内容").runCommand("/d-e add $type $groupOrType $nodeOrName ${script.contentToString().replace("[^a-zA-Z,_]".toRegex(), "")}")
                }
                temp.sendTo(adaptPlayer(sender))

                // A fresh builder is started so the next batch does not resend earlier lines.
                temp = TellrawJson()
                count = 0
            } else {
                // Lines in the same batch are separated by a new line, and the last line of a
                // batch gets none.
                temp.newLine()
            }
        }
    }

}
