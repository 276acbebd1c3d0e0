/*
 * Edits one dungeon's monster groups through chat. Each group is keyed by name in the dungeon's
 * monsterGroup map and holds four script lists: monsterScript, actionScriptStart, conditionScript
 * and actionScriptEnd. getList maps a node name to one of these lists, and add, remove and edit
 * change that list and then resend the group panel through send. create and delete change the map
 * itself and then refresh the dungeon's overall editor panel with "all". The node strings that
 * sendScriptDataList passes to the shared list renderer match the names getList accepts.
 */
package org.pelreren.ersha.dungeon.internal.manager.editor

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.common.dungeon.monster.group.DungeonMonsterGroup
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.module.chat.RawMessage
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

class DungeonMonsterEditor private constructor(val dungeonContent: DungeonContent) : DungeonEditor {

    var monsterGroup: ConcurrentHashMap<String, DungeonMonsterGroup> =
        dungeonContent.dungeonMonster.monsterGroup

    companion object {
        fun edit(dungeonContent: DungeonContent): DungeonMonsterEditor {
            return DungeonMonsterEditor(dungeonContent)
        }
    }

    override fun send(player: Player, group: String) {
        sendScriptDataList(player, group)
    }

    override fun add(player: Player, group: String, node: String, text: String) {
        edit(player, group, node, text, null)
    }

    /**
     * A null line drops the last entry. An empty list, or an index past the end, leaves everything
     * unchanged and sends nothing.
     */
    override fun remove(player: Player, group: String, node: String, line: Int?) {
        val list = getList(group, node)
        if (list.size > (line ?: 0)) {
            list.removeAt((line ?: (list.size - 1)))
            this.send(player, group)
        }
    }

    override fun edit(player: Player, group: String, node: String, text: String, line: Int?) {
        val list = getList(group, node)
        if (list.size > (line ?: -1)) {
            if (line != null) {
                list[line] = text
            } else {
                list.add(text)
            }
            this.send(player, group)
        }
    }

    override fun create(player: Player, group: String) {
        // A duplicate name is reported to the console, not to the player, and the existing group
        // is kept.
        if (monsterGroup.containsKey(group)) {
            console().sendLang("command.edit.error", group)
            return
        }
        val newGroup = DungeonMonsterGroup.create(group)
        monsterGroup[group] = newGroup
        DungeonPlus.editorManager.getEditor(dungeonContent.dungeonName)?.send(player, "all")
    }

    override fun delete(player: Player, group: String) {
        // Removing a group that is absent changes nothing, but the overview is still resent.
        this.monsterGroup.remove(group)
        DungeonPlus.editorManager.getEditor(dungeonContent.dungeonName)?.send(player, "all")
    }

    override fun sendScriptDataList(sender: CommandSender, group: String) {
        var json = RawMessage()
        val monster = monsterGroup[group]
        // For an unknown group nothing at all is sent.
        monster?.run {
            val auto = if (autoStart) "§a自动启动(开启)" else "§7自动启动(关闭)"
            json.append("§6$group §3§l怪物组 ").append("§f[§c§lㄨ§f]").suggestCommand("/d-e delete monster $group")
                .newLine().append("  §3启动§f ").append(auto).hoverText("§7点击切换")
                .runCommand("/d-e monsterAutoStart $id ${!autoStart}").newLine().append("  §f怪物生成").hoverText("§7怪物组触发时会将该列表所设置的怪\n§7物生成一般使用 §fMob §7脚本进行怪物生\n§7成")
                .append(" ").append("§f[§6怪物绑定§f]").hoverText("§6左键§f修改快捷怪物数据")
                .suggestCommand("/d-e monster 怪物名称 怪物数量 分散距离")
            json.sendTo(adaptPlayer(sender))
            sendScriptDataList(sender, monsterScript, "monster", group, "monsterScript", ScriptType.DUNGEON)
            // Each section starts a fresh RawMessage so that lines already sent are not repeated.
            json = RawMessage()
            json.append("  §f怪物组触发时").hoverText("§7怪物组触发时所执行的脚本列表\n§7支持 §fDUNGEON/PLAYER §7类型脚本")
            json.sendTo(adaptPlayer(sender))
            sendScriptDataList(
                sender,
                actionScriptStart,
                "monster",
                group,
                "actionScriptStart",
                ScriptType.DUNGEON,
                ScriptType.PLAYER
            )
            json = RawMessage()
            json.append("  §f条件脚本").hoverText("§7怪物组条件,条件满足时将触发下方\n§7的 §f[条件达成时触发] §7所设脚本内容")

            json.sendTo(adaptPlayer(sender))
            // The condition list offers only SYSTEM scripts, unlike the other three lists.
            sendScriptDataList(sender, conditionScript, "monster", group, "conditionScript", ScriptType.SYSTEM)
            json = RawMessage()
            json.append("  §f条件达成时触发").hoverText("§7满足上方所设怪物组条件时触发\n§7支持 §fDUNGEON/PLAYER §7类型脚本")
            json.sendTo(adaptPlayer(sender))
            sendScriptDataList(
                sender,
                actionScriptEnd,
                "monster",
                group,
                "actionScriptEnd",
                ScriptType.DUNGEON,
                ScriptType.PLAYER
            )

        }
    }

    /**
     * An unknown group or node gets a new empty list, so edits to it reach no group. remove then
     * finds it empty and does nothing, while add still appends to it and resends the panel.
     */
    private fun getList(group: String, node: String): MutableList<String> {
        val monster = monsterGroup[group]

        monster?.run {
            when (node) {
                "actionScriptStart" -> {
                    return actionScriptStart
                }

                "monsterScript" -> {
                    return monsterScript
                }

                "conditionScript" -> {
                    return conditionScript
                }

                "actionScriptEnd" -> {
                    return actionScriptEnd
                }
            }
        }
        return ArrayList()
    }

}
