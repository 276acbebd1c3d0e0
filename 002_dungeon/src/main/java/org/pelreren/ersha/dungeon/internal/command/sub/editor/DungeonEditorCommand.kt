/*
 * Defines the admin-only "dungeon-editor" command, with its aliases, for quick dungeon editing.
 * Most subcommands reuse bodies held by the separate editor subcommand objects. Two are built
 * inline. One sets the auto-start flag on a monster group of the player's current edit dungeon and
 * then re-sends that group's editor view. The other binds a MythicMobs monster selector, with an
 * amount and a scattered count, to the sender through the editor manager.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.internal.command.sub.editor.sub.DungeonEditorAddCommand
import org.pelreren.ersha.dungeon.internal.command.sub.editor.sub.DungeonEditorCreateCommand
import org.pelreren.ersha.dungeon.internal.command.sub.editor.sub.DungeonEditorDeleteCommand
import org.pelreren.ersha.dungeon.internal.command.sub.editor.sub.DungeonEditorEditCommand
import org.pelreren.ersha.dungeon.internal.command.sub.editor.sub.DungeonEditorGetCommand
import org.pelreren.ersha.dungeon.internal.command.sub.editor.sub.DungeonEditorInteractCommand
import org.pelreren.ersha.dungeon.internal.command.sub.editor.sub.DungeonEditorRemoveCommand
import org.pelreren.ersha.dungeon.internal.manager.editor.Selector
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandHeader
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.SimpleCommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

@CommandHeader(
    name = "dungeon-editor",
    aliases = ["d-editor", "d-e"],
    description = "地牢快捷编辑",
    permission = "dungeon.admin",
)
object DungeonEditorCommand {
    
    /**
     * Each delegated field exposes a body built elsewhere, and the header's permission is repeated
     * on every body.
     */
    @CommandBody(permission = "dungeon.admin")
    val get: SimpleCommandBody = DungeonEditorGetCommand.get
    
    @CommandBody(permission = "dungeon.admin")
    val edit: SimpleCommandBody = DungeonEditorEditCommand.edit
    
    @CommandBody(permission = "dungeon.admin")
    val add: SimpleCommandBody = DungeonEditorAddCommand.add
    
    @CommandBody(permission = "dungeon.admin")
    val delete: SimpleCommandBody = DungeonEditorDeleteCommand.delete
    
    @CommandBody(permission = "dungeon.admin")
    val create: SimpleCommandBody = DungeonEditorCreateCommand.create
    
    @CommandBody(permission = "dungeon.admin")
    val remove: SimpleCommandBody = DungeonEditorRemoveCommand.remove
    
    @CommandBody(permission = "dungeon.admin")
    val interact: SimpleCommandBody = DungeonEditorInteractCommand.interact
    
    @CommandBody(permission = "dungeon.admin")
    val monsterAutoStart: SimpleCommandBody = subCommand { 
        execute<ProxyPlayer> { sender, context, argument ->
            val player = sender.cast<Player>()
            // Work goes ahead only when the restriction check on the player returns true.
            if (DungeonCommandRestrict.editDungeonOperationRestrict(player)) {
                // The raw argument text is split on single spaces, and tokens 1 and 2 are read
                // below as the group name and the flag.
                val args = argument.split(" ")
                val dungeonName = DungeonPlus.dungeonManager.getDungeonName(player)
                // The dungeon, its editor and its monster editor are looked up in turn, and a
                // missing link at any step ends the command silently.
                val dungeon = DungeonPlus.editorManager.getEditDungeon(dungeonName) ?: return@execute
                val editor = DungeonPlus.editorManager.getEditor(dungeon.dungeonName)
                val monsterEditor = editor?.monsterEditor ?: return@execute
                monsterEditor.monsterGroup[args[1]]?.apply {
                    // Kotlin's toBoolean gives true only for "true" in any letter case, so "yes"
                    // or "1" sets false.
                    autoStart = args[2].toBoolean()
                } ?: return@execute
                // This runs only after the group was found and updated.
                monsterEditor.send(player, args[1])
            }
        }
    }
    
    @CommandBody(permission = "dungeon.admin")
    val monster: SimpleCommandBody = subCommand {
        // 怪物名称
        dynamic(optional = true) {
            suggestion<ProxyPlayer>(uncheck = true, function = DungeonEditorCommandMonsterClosure1x1x1)
            // 数量
            dynamic(optional = true) {
                suggestion<ProxyPlayer>(uncheck = true, function = DungeonEditorCommandMonsterClosure1x1x2x1)
                // 分散数量
                dynamic(optional = true) {
                    suggestion<ProxyPlayer>(uncheck = true, function = DungeonEditorCommandMonsterClosure1x1x2x2x1)
                    execute<ProxyPlayer> { sender, context, argument ->
                        if (!DungeonCommandRestrict.editDungeonOperationRestrict(sender.cast())) return@execute
                        // 获取参数
                        val name: String = context.argument(-2)
                        // Non-numeric input falls back to 1, so "abc" becomes 1 and "5" becomes 5.
                        val amount: Int = context.argument(-1).toIntOrNull() ?: 1
                        val scattered: Int = (context.argument(0).toIntOrNull() ?: 1)
                        // 创建数据
                        val data = Selector.Monster("MythicMobs", name, amount, scattered)

                        // 添加数据
                        DungeonPlus.editorManager.setMonsterSelectorData(sender.cast(), data)
                        // The sender is told which monster name was bound.
                        sender.sendLang("command.edit.monster.bind", name)
                    }
                }
            }
        }
    }
    
}
