/*
 * Edits one dungeon's interact scripts through chat. Scripts are looked up in the interact script
 * group first by type and then by name. add, remove and edit all change the script's action list
 * returned by getList, store it back with setScript under the "script" key, and resend the panel
 * so the player sees the result. create and delete hand off to the dungeon's DungeonInteract, each
 * only after its own check passes.
 */
package org.pelreren.ersha.dungeon.internal.manager.editor

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.common.dungeon.interact.DungeonInteract
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.module.chat.RawMessage

/**
 * Instances come only from the companion edit; both fields are read from the dungeon content once,
 * at construction.
 */
class DungeonInteractEditor private constructor(val dungeonContent: DungeonContent) : DungeonEditor {

    var interact: DungeonInteract = dungeonContent.dungeonInteract
    var interactList: ConcurrentHashMap<String, ConcurrentHashMap<String, BasicInteractScript>> =
        interact.interactScriptGroup

    companion object {
        fun edit(dungeonContent: DungeonContent): DungeonInteractEditor {
            return DungeonInteractEditor(dungeonContent)
        }
    }

    fun send(player: Player, type: String, interactName: String) {
        sendScriptDataList(player, type, interactName)
    }

    override fun add(player: Player, group: String, node: String, text: String) {
        this.edit(player, group, node, text, null)
    }

    override fun remove(player: Player, group: String, node: String, line: Int?) {
        val list = getList(group, node)
        if (list.size > (line ?: 0)) {
            list.removeAt((line ?: (list.size - 1)))
            val interactContent = getInteract(group, node)
            interactContent.setScript("script", list, false)
            this.send(player, group, node)
        }
    }

    override fun edit(player: Player, group: String, node: String, text: String, line: Int?) {
        val list = getList(group, node)
        if (line == null || list.size > line) {
            if (line != null) {
                list[line] = text
            } else {
                list.add(text)
            }
            val interactContent = getInteract(group, node)
            interactContent.setScript("script", list, false)
            this.send(player, group, node)
        }
    }

    fun create(type: String, interactName: String) {
        // Creation is skipped unless a component is registered under this type.
        if (DungeonPlus.componentManager.interactScriptComponent.containsKey(type)) {
            interact.create(type, interactName)
        }
    }

    fun delete(type: String, interactName: String) {
        // The check looks the type up in upper case, but interact.delete receives the type exactly
        // as given.
        if (this.interactList.containsKey(type.uppercase(Locale.getDefault()))) {
            interact.delete(type, interactName)
        }
    }

    private fun sendScriptDataList(sender: CommandSender, type: String, interactName: String) {
        var json = RawMessage()
        // Throws NullPointerException when the type or the name is not in the group, and so do
        // getInteract and getList.
        val interactContent: BasicInteractScript = this.interactList[type]!![interactName]!!
        val first = if (interactContent.isFirst) "§a单局地牢仅触发一次" else "§6单局地牢可触发多次"
        val auto = if (interactContent.isAutoStart) "§a自动启动(开启)" else "§7自动启动(关闭)"
        // Each toggle runs a command that carries the negated current flag, so a click flips the
        // setting.
        json.append("§6$interactName §3§lInfo ").append("§f[§c§lㄨ§f]")
            .suggestCommand("/d-e delete interact $type $interactName").newLine().append("  §3脚本设置§f ")
            .newLine().append("    §3触发§f ").append(first).hoverText("§7点击切换")
            .runCommand("/d-e interact $type $interactName first ${!interactContent.isFirst}").newLine()
            .append("    §3启动§f ").append(auto).hoverText("§7点击切换")
            .runCommand("/d-e interact $type $interactName auto-start ${!interactContent.isAutoStart}")
            .newLine().append("    §3参数§f ")
        interactContent.parameterData.forEach {
            json.append("§f[§6${it.key}§f] ").hoverText("${it.value} §f[§7点击修改§f]")
                .runCommand("/d-e interact $type $interactName ${it.key}")
        }
        json.newLine().append("  §3脚本列表§f").hoverText("§7触发交互脚本时所执行的脚本内容\n§7支持 §fDUNGEON/PLAYER/SELF §7类型脚本")
        json.sendTo(adaptPlayer(sender))
        // After the header, the action list is rendered, offering DUNGEON, PLAYER and TRIGGER_SELF
        // script types.
        sendScriptDataList(
            sender,
            getList(type, interactName),
            "interact",
            type,
            interactName,
            ScriptType.DUNGEON,
            ScriptType.PLAYER,
            ScriptType.TRIGGER_SELF
        )
    }

    fun getInteract(type: String, interactName: String): BasicInteractScript {
        return this.interactList[type]!![interactName]!!
    }

    private fun getList(type: String, interactName: String): MutableList<String> {
        return this.getInteract(type, interactName).actionScript
    }

}
