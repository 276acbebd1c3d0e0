/*
 * Builds the clickable chat menu for editing a whole dungeon, and saves that dungeon. Each
 * instance wraps one DungeonContent and creates the monster, obstacle, interact and option editors
 * over it at construction. The global menu lists the groups those editors hold. Each link runs a
 * command that opens a sub-editor or creates a group. Saving writes the content and then passes it
 * to the content manager under its dungeon name.
 */
package org.pelreren.ersha.dungeon.internal.manager.editor

import java.util.Collections

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.module.chat.TellrawJson

class DungeonGlobalEditor(val dungeonContent: DungeonContent) : DungeonEditor {
    /**
     * The sub-editors are built once here, so the menu reads groups from these same instances for
     * the life of this editor.
     */
    val monsterEditor = DungeonMonsterEditor.edit(dungeonContent)
    val obstacleEditor = DungeonObstacleEditor.edit(dungeonContent)
    val interactEditor = DungeonInteractEditor.edit(dungeonContent)
    val optionEditor = DungeonOptionEditor.edit(dungeonContent)

    /**
     * Shows the global settings menu, passing the group through unchanged.
     */
    override fun send(player: Player, group: String) {
        sendScriptDataList(player, group)
    }

    override fun save() {
        // Writes the content first, then hands the same object to the content manager, keyed by
        // dungeonName.
        dungeonContent.save(true)
        DungeonPlus.contentManager.updateContent(dungeonContent.dungeonName, dungeonContent)
    }

    fun sendInteractList(player: Player) {
        TellrawJson().apply {
            append("§6${dungeonContent.dungeonName} §3交互脚本").newLine()
            // Each script type gets one line. Every interact name in that type's map becomes a
            // link that opens it, followed by a + that creates another script of that type. For
            // example, a type holding a and b shows "a b [+]".
            dungeonContent.dungeonInteract.interactScriptGroup.forEach { (key, value) ->
                append("§f${key} §3类型 ")
                // keys() on the ConcurrentHashMap yields an Enumeration, which Collections.list
                // turns into a list so forEach can walk it.
                Collections.list(value.keys()).forEach { interact ->
                    append("§6${interact}").hoverText("§7点击编辑 §f${interact} §7交互脚本")
                        .runCommand("/d-e get interact ${key} ${interact}")
                        .append(" ")
                }
                append("§f[§a§l+§f]").hoverText("§7点击新增").runCommand("/d-e create interact ${key}").newLine()
            }
            // The last + runs the create command with no type, for adding a script of a type not
            // yet listed.
            newLine().append("§f[§a§l+§f]").hoverText("§6点击§f新增其他类型的交互脚本")
                .runCommand("/d-e create interact")
        }.sendTo(adaptPlayer(player))
    }

    override fun sendScriptDataList(sender: CommandSender, group: String) {
        TellrawJson().apply {
            // The click and hover both attach to the save button appended just before them.
            newLine().append("§6${dungeonContent.dungeonName} §3§l全局设置 ").append("§f[§a§l保存§f]")
                .runCommand("/dp editor save ${dungeonContent.dungeonName}")
                .hoverText("§6点击 §f保存地牢并退回主世界")
            newLine().append("  §f地牢基础设置 ").append("§6打开").runCommand("/d-e get option")
            newLine().append("  §f地牢其他设置 ").append("§6出生点")
                .hoverText("§6左键§f设置地牢默认出生点")
                .runCommand("/dp editor spawn ${dungeonContent.dungeonName}").newLine()
            // also keeps the same builder, so the group ids sit between the heading and the
            // trailing + button. With no groups, only the + is shown.
            newLine().append("  §f怪物组 ").append("§f[§6§l?§f]").hoverText("§6左键§f下方编辑怪物组").newLine().append("  ")
                .also {
                    monsterEditor.monsterGroup.values.forEach { monster ->
                        it.append("§6${monster.id}")
                            .hoverText("§7点击编辑 §f${monster.id} §7怪物组")
                            .runCommand("/d-e get monster ${monster.id}")
                            .append(" ")
                    }
                }.append("§f[§a§l+§f]").hoverText("§7点击新增怪物组")
                .runCommand("/d-e create monster")
            // Same layout as the monster row, built from the obstacle editor's groups.
            newLine().append("  §f障碍组 ").append("§f[§6§l?§f]").hoverText("§6左键§f下方编辑障碍组").newLine().append("  ")
                .also {
                    obstacleEditor.obstacleGroup.values.forEach { obstacle ->
                        it.append("§6${obstacle.id}")
                            .hoverText("§7点击编辑 §f${obstacle.id} §7障碍组")
                            .runCommand("/d-e get obstacle ${obstacle.id}")
                            .append(" ")
                    }
                }.append("§f[§a§l+§f]").hoverText("§7点击新增障碍组")
                .runCommand("/d-e create obstacle")
            // This row links to the interact script list instead of listing scripts inline.
            newLine().append("  §f交互脚本 ").append("§6打开")
                .hoverText("§6左键§f查看地牢交互脚本列表")
                .runCommand("/d-e get interact").newLine().append("  ")
        }.sendTo(adaptPlayer(sender))
    }
}
