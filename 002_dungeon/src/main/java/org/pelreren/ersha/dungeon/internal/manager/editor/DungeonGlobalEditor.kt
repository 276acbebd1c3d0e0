/*
 * Builds the top-level editor for one dungeon: it creates monster, obstacle, interact and option
 * sub-editors from the same content and renders a clickable chat menu linking to them. Clicking
 * menu entries runs /d-e get and /d-e create commands for each group. Saving writes the content
 * and then registers it with the content manager under the dungeon name. Monster and obstacle
 * lists come from the sub-editors' maps, while the interact list is read from the content itself.
 */
package org.pelreren.ersha.dungeon.internal.manager.editor

import java.util.Collections

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.module.chat.RawMessage

class DungeonGlobalEditor(val dungeonContent: DungeonContent): DungeonEditor {

    /**
     * Each sub-editor is built from the same content passed to this editor.
     */
    val monsterEditor: DungeonMonsterEditor = DungeonMonsterEditor.edit(dungeonContent)
    val obstacleEditor: DungeonObstacleEditor = DungeonObstacleEditor.edit(dungeonContent)
    val interactEditor: DungeonInteractEditor = DungeonInteractEditor.edit(dungeonContent)
    val optionEditor: DungeonOptionEditor = DungeonOptionEditor.edit(dungeonContent)

    override fun send(player: Player, group: String) = sendScriptDataList(player, group)

    /**
     * Saves the content first, then replaces the manager's entry under the dungeon name so later
     * lookups get this content.
     */
    override fun save(){
        dungeonContent.save(true)
        DungeonPlus.contentManager.updateContent(dungeonContent.dungeonName, dungeonContent)
    }

    /**
     * Lists each interact type with one clickable name per script key and an add button for that
     * type, then a final add button for a new type.
     */
    fun sendInteractList(player: Player){
        val json = RawMessage()
        json.append("§6${dungeonContent.dungeonName} §3交互脚本").newLine()
        for (entry in dungeonContent.dungeonInteract.interactScriptGroup.entries){
            json.append("§f${entry.key} §3类型 ")
            // Collections.list turns the keys() Enumeration into a list so the names can be
            // iterated.
            for (interact in Collections.list(entry.value.keys())){
                json.append("§6${interact}").hoverText("§7点击编辑 §f$interact §7交互脚本").runCommand("/d-e get interact ${entry.key} $interact").append(" ")
            }
            json.append("§f[§a§l+§f]").hoverText("§7点击新增").runCommand("/d-e create interact ${entry.key}").newLine()
        }
        json.newLine().append("§f[§a§l+§f]").hoverText("§6点击§f新增其他类型的交互脚本").runCommand("/d-e create interact")
        json.sendTo(adaptPlayer(player))
    }

    /**
     * Builds one message: save button, option and spawn links, then monster groups, obstacle
     * groups and the interact link, each group list ending in an add button.
     */
    override fun sendScriptDataList(sender: CommandSender, group: String){
        val json = RawMessage()
        json.newLine().append("§6${dungeonContent.dungeonName} §3§l全局设置 ")
            .append("§f[§a§l保存§f]").runCommand("/dp editor save ${dungeonContent.dungeonName}").hoverText("§6点击 §f保存地牢并退回主世界")
        json.newLine().append("  §f地牢基础设置 ").append("§6打开").runCommand("/d-e get option")
        json.newLine().append("  §f地牢其他设置 ").append("§6出生点").hoverText("§6左键§f设置地牢默认出生点").runCommand("/dp editor spawn ${dungeonContent.dungeonName}").newLine()
        json.newLine().append("  §f怪物组 ").append("§f[§6§l?§f]").hoverText("§6左键§f下方编辑怪物组").newLine().append("  ")
        // Group order follows the iteration order of the sub-editor's map.
        for (monsterGroup in monsterEditor.monsterGroup.values){
            json.append("§6${monsterGroup.id}").hoverText("§7点击编辑 §f${monsterGroup.id} §7怪物组").runCommand("/d-e get monster ${monsterGroup.id}").append(" ")
        }
        json.append("§f[§a§l+§f]").hoverText("§7点击新增怪物组").runCommand("/d-e create monster")
        json.newLine().append("  §f障碍组 ").append("§f[§6§l?§f]").hoverText("§6左键§f下方编辑障碍组").newLine().append("  ")
        for (obstacleGroup in obstacleEditor.obstacleGroup.values){
            json.append("§6${obstacleGroup.id}").hoverText("§7点击编辑 §f${obstacleGroup.id} §7障碍组").runCommand("/d-e get obstacle ${obstacleGroup.id}").append(" ")
        }
        json.append("§f[§a§l+§f]").hoverText("§7点击新增障碍组").runCommand("/d-e create obstacle")
        json.newLine().append("  §f交互脚本 ").append("§6打开").hoverText("§6左键§f查看地牢交互脚本列表").runCommand("/d-e get interact").newLine().append("  ")
        json.sendTo(adaptPlayer(sender))
    }
}
