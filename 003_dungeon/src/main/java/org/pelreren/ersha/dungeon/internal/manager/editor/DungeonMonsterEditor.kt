/*
 * Edits one dungeon's monster groups in place and shows them to a player as clickable chat. The
 * list operations use getList to turn a group and node name into one of four script lists, change
 * that list, then call send to redraw the group through sendScriptDataList. Create and delete
 * change the shared group map and then redraw the whole dungeon through the editor registered
 * under its name. Instances come only from the companion factory.
 */
package org.pelreren.ersha.dungeon.internal.manager.editor

import java.util.concurrent.ConcurrentHashMap

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.common.dungeon.monster.group.DungeonMonsterGroup
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.module.chat.TellrawJson
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

class DungeonMonsterEditor private constructor(val dungeonContent: DungeonContent) : DungeonEditor {
    /**
     * This is the map object that the dungeon content holds, so changes made here change that
     * content directly; if the field were reassigned, later edits would no longer reach it.
     */
    var monsterGroup: ConcurrentHashMap<String, DungeonMonsterGroup> = dungeonContent.dungeonMonster.monsterGroup

    override fun send(player: Player, group: String) {
        sendScriptDataList(player, group)
    }

    /**
     * With no line, edit compares the list size against -1, so the check always passes and the
     * text is appended.
     */
    override fun add(player: Player, group: String, node: String, text: String) {
        edit(player, group, node, text, null)
    }

    override fun remove(player: Player, group: String, node: String, line: Int?) {
        // If the group or node is unknown, getList returns an empty list, so nothing is removed
        // and no refresh is sent.
        val list: MutableList<String> = getList(group, node)

        // A null line passes this check whenever the list is non-empty.
        if (list.size > (line ?: 0)) {
            // With a null line this removes the last entry.
            list.removeAt((line ?: list.size - 1))
            send(player, group)
        }
    }

    override fun edit(player: Player, group: String, node: String, text: String, line: Int?) {
        // If the group or node is unknown, getList returns a fresh list that no group holds, so
        // the change is not stored.
        val list: MutableList<String> = getList(group, node)

        // Only lines below size replace an entry.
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
        // A duplicate name is reported on the console, not to the player, and the existing group
        // stays as it is.
        if (monsterGroup.containsKey(group)) {
            console().sendLang("command.edit.error", group)
            return
        }

        val monster = DungeonMonsterGroup.create(group)
        monsterGroup[group] = monster
        // Refreshes the full dungeon view; if no editor is registered under the dungeon name,
        // nothing is sent.
        DungeonPlus.editorManager.getEditor(dungeonContent.dungeonName)?.send(player, "all")
    }

    override fun delete(player: Player, group: String) {
        // Deleting an absent name is a no-op, but the refresh still runs.
        monsterGroup.remove(group)
        DungeonPlus.editorManager.getEditor(dungeonContent.dungeonName)?.send(player, "all")
    }

    override fun sendScriptDataList(sender: CommandSender, group: String) {
        var tellrawJson: TellrawJson = TellrawJson()

        // An unknown group sends nothing. Each section label goes out as its own message, followed
        // by its list. The node names passed along are the same keys getList accepts.
        monsterGroup[group]?.let { monster ->
            tellrawJson.append("§6${group} §3§l怪物组 ").append("§f[§c§l〨§f]")
                .suggestCommand("/d-e delete monster $group").newLine()
            tellrawJson.append("  §f怪物生成").hoverText("§7怪物组触发时会将该列表所设置的怪\n§7物生成一般使用 §fMob §7脚本进行怪物生\n§7成").append(" ")
                .append("§f[§6怪物绑定§f]").hoverText("§6左键§f修改快捷怪物数据").suggestCommand("/d-e monster 怪物名称 怪物数量 分散距离")
                .sendTo(adaptPlayer(sender))
            sendScriptDataList(sender, monster.monsterScript, "monster", group, "monsterScript", ScriptType.DUNGEON)

            // Each section gets a new builder, so the header and earlier labels are not sent
            // again.
            tellrawJson = TellrawJson()
            tellrawJson.append("  §f怪物组触发时").hoverText("§7怪物组触发时所执行的脚本列表\n§7支持 §fDUNGEON/PLAYER §7类型脚本")
                .sendTo(adaptPlayer(sender))
            sendScriptDataList(sender, monster.actionScriptStart, "monster", group, "actionScriptStart", ScriptType.DUNGEON, ScriptType.PLAYER)

            tellrawJson = TellrawJson()
            tellrawJson.append("  §f条件脚本").hoverText("§7怪物组条件,条件满足时将触发下方\n§7的 §f[条件达成时触发] §7所设脚本内容")
                .sendTo(adaptPlayer(sender))
            sendScriptDataList(sender, monster.conditionScript, "monster", group, "conditionScript", ScriptType.SYSTEM)

            tellrawJson = TellrawJson()
            tellrawJson.append("  §f条件达成时触发").hoverText("§7满足上方所设怪物组条件时触发\n§7支持 §fDUNGEON/PLAYER §7类型脚本")
                .sendTo(adaptPlayer(sender))
            sendScriptDataList(sender, monster.actionScriptEnd, "monster", group, "actionScriptEnd", ScriptType.DUNGEON, ScriptType.PLAYER)
        }
    }

    /**
     * Only the four node names shown here resolve to a stored list.
     */
    private fun getList(group: String, node: String): MutableList<String> {
        return when (node) {
            "monsterScript" -> {
                monsterGroup[group]?.monsterScript
            }
            "conditionScript" -> {
                monsterGroup[group]?.conditionScript
            }
            "actionScriptStart" -> {
                monsterGroup[group]?.actionScriptStart
            }
            "actionScriptEnd" -> {
                monsterGroup[group]?.actionScriptEnd
            }
            else -> null
        } ?: mutableListOf()
    }

    companion object {
        fun edit(dungeonContent: DungeonContent): DungeonMonsterEditor {
            return DungeonMonsterEditor(dungeonContent)
        }
    }
}
