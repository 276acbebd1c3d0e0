/*
 * Edits one interact script of a dungeon through chat, choosing the script by type and name. Its
 * action lines can be appended, replaced or removed, and after each change the list is written
 * back with setScript and the script's menu is resent. Scripts sit in a two-level map (type, then
 * name) taken from the dungeon's interact data when the editor is built. create and delete go
 * through that same interact data. Instances are made only by the companion edit factory.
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
import org.pelreren.ersha.dungeon.taboolib.module.chat.TellrawJson

class DungeonInteractEditor private constructor(val dungeonContent: DungeonContent) : DungeonEditor {
    var interact: DungeonInteract = dungeonContent.dungeonInteract
    /**
     * The outer key is the script type and the inner key the script name. getInteract and the menu
     * throw NullPointerException through !! when either key is absent.
     */
    var interactList: ConcurrentHashMap<String, ConcurrentHashMap<String, BasicInteractScript>> = interact.interactScriptGroup

    fun send(player: Player, type: String, interactName: String) {
        sendScriptDataList(player, type, interactName)
    }

    override fun add(player: Player, group: String, node: String, text: String) {
        edit(player, group, node, text, null)
    }

    override fun remove(player: Player, group: String, node: String, line: Int?) {
        val list = getList(group, node)
        // The bound check rejects a line equal to or greater than the size, and an empty list
        // without a line.
        if (list.size > (line ?: 0)) {
            // without a line number the last entry is removed
            list.removeAt(line ?: (list.size - 1))
            // The changed list is stored under the "script" key, and the menu is resent so the
            // player sees the new lines.
            getInteract(group, node).setScript("script", list, false)
            send(player, group, node)
        }
    }

    override fun edit(player: Player, group: String, node: String, text: String, line: Int?) {
        val list = getList(group, node)
        if (list.size > (line ?: -1)) {
            // With a line number the entry is replaced. Without one the text is appended, so an
            // add is an edit with no line.
            line?.let { list[it] = text } ?: list.add(text)
            getInteract(group, node).setScript("script", list, false)
            send(player, group, node)
        }
    }

    fun create(type: String, interactName: String) {
        // A script is created only for a type with a registered interact script component;
        // otherwise the call does nothing.
        if (DungeonPlus.componentManager.interactScriptComponent.containsKey(type)) {
            interact.create(type, interactName)
        }
    }

    fun delete(type: String, interactName: String) {
        // The presence check uses the type upper-cased with the default locale, while
        // interact.delete receives the type as given.
        if (interactList.containsKey(type.uppercase(Locale.getDefault()))) {
            interact.delete(type, interactName)
        }
    }

    private fun sendScriptDataList(sender: CommandSender, type: String, interactName: String) {
        // Both lookups use !!, so a missing type or name throws before anything is sent.
        val interactContent = interactList[type]!![interactName]!!
        val first = if (interactContent.isFirst) "§a仅触发一次" else "§7可触发多次"
        TellrawJson().apply {
            append("§6${interactName} §3§lInfo ")
                .append("§f[§c§lㄨ§f]").suggestCommand("/d-e delete interact ${type} ${interactName}")
                .newLine()
            append("  §3脚本设置§f ").newLine()
            // The toggle command carries the negated current value, so each click flips whether
            // the script triggers only once.
            append("    §3触发§f ").append(first).hoverText("§7点击切换").runCommand("/d-e interact ${type} ${interactName} first ${!interactContent.isFirst}").newLine()
            append("    §3参数§f ").also {
                // One button per parameter: hovering shows its value, and clicking runs the
                // command for that parameter key.
                interactContent.parameterData.entries.forEach { data ->
                    it.append("§f[§6${data.key}§f] ").hoverText("${data.value} §f[§7点击修改§f]")
                        .runCommand("/d-e interact ${type} ${interactName} ${data.key}")
                }
            }.newLine()
            append("  §3脚本列表§f").hoverText("§7触发交互脚本时所执行的脚本内容\n§7支持 §fDUNGEON/PLAYER/SELF §7类型脚本")
        }.sendTo(adaptPlayer(sender))
        // The header goes out as its own message. The other sendScriptDataList overload then gets
        // the action lines, the "interact" prefix, the type and name, and the DUNGEON, PLAYER and
        // TRIGGER_SELF script types named in the hover above.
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
        return interactList[type]!![interactName]!!
    }

    /**
     * remove and edit mutate the returned actionScript list and then pass it to setScript.
     */
    private fun getList(type: String, interactName: String): MutableList<String> {
        return getInteract(type, interactName).actionScript
    }

    companion object {
        /**
         * This is the only way to build an editor, since the constructor is private.
         */
        fun edit(dungeonContent: DungeonContent): DungeonInteractEditor {
            return DungeonInteractEditor(dungeonContent)
        }
    }
}
