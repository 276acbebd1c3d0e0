/*
 * Builds the dungeon-editor command tree, which is reachable through two aliases and gated by a
 * single permission. Most subcommands reuse bodies built in separate objects and are only exposed
 * here. The monster subcommand is built inline from three nested optional arguments. Only the
 * deepest level executes: it checks the edit restriction, builds a monster selector, stores it
 * against the sender and confirms in the sender's language.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor

import org.bukkit.entity.Entity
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
    permission = "dungeon.admin"
)
object DungeonEditorCommand {
    
    /**
     * Each annotated property becomes one subcommand, taking its name from the property, so
     * renaming a property changes what players type.
     */
    @CommandBody
    val get: SimpleCommandBody = DungeonEditorGetCommand.get
    
    @CommandBody
    val edit: SimpleCommandBody = DungeonEditorEditCommand.edit
    
    @CommandBody
    val add: SimpleCommandBody = DungeonEditorAddCommand.add
    
    @CommandBody
    val delete: SimpleCommandBody = DungeonEditorDeleteCommand.delete
    
    @CommandBody
    val create: SimpleCommandBody = DungeonEditorCreateCommand.create
    
    @CommandBody
    val remove: SimpleCommandBody = DungeonEditorRemoveCommand.remove
    
    @CommandBody
    val interact: SimpleCommandBody = DungeonEditorInteractCommand.interact
    
    @CommandBody
    val monster: SimpleCommandBody = subCommand {
        // Every level is optional, but only the innermost level has an execute block.
        dynamic(optional = true) {
            // With uncheck set, the suggestion is only a hint, and any typed text is accepted.
            suggestion<ProxyPlayer>(uncheck = true) { _, _ -> listOf("怪物名称") }
            dynamic(optional = true) {
                suggestion<ProxyPlayer>(uncheck = true) { _, _ -> listOf("1") }
                dynamic(optional = true) {
                    suggestion<ProxyPlayer>(uncheck = true) { _, _ -> listOf("1") }
                    // Negative argument offsets count back from this innermost level: 0 reads the
                    // last argument, -1 the one before it and -2 the first.
                    execute<ProxyPlayer> { sender, context, _ ->
                        if (DungeonCommandRestrict.editDungeonOperationRestrict(sender.cast<Player>())) {
                            // arguments: monster name, amount, scattered count
                            val name = context.argument(-2)!!
                            // A non-numeric entry such as "x" does not fail; it falls back to 1,
                            // and the scattered count below works the same way.
                            val amount = context.argument(-1)?.toIntOrNull() ?: 1
                            val scattered = context.argument(0)?.toIntOrNull() ?: 1
                            // The monster source is fixed here, so every monster bound through
                            // this command is tagged the same way.
                            val monster = Selector.Monster("MythicMobs", name, amount, scattered)
                            // The selector is keyed by the sender as an entity, so a new bind by
                            // the same player goes through the same call for that player.
                            DungeonPlus.editorManager.setMonsterSelectorData(sender.cast<Entity>(), monster)
                            sender.sendLang("command.edit.monster.bind", name)
                        }
                    }
                }
            }
        }
    }
}
