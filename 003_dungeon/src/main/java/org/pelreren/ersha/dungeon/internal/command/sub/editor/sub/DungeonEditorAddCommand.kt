/*
 * Registers the editor "add" subcommand, which attaches an entry to a monster, interact, option or
 * obstacle in the dungeon the player is editing. The space-split argument picks the kind and two
 * identifiers, and a DungeonEditRequest subclass is built whose trigger passes its message string
 * to the matching editor's add. After any kind is handled, the player gets a prompt and a script
 * list for each comma-separated ScriptType named in the fifth token.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.internal.manager.editor.DungeonEditRequest
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

object DungeonEditorAddCommand {

    /**
     * The player must pass the edit restriction and have an edit dungeon before any branch runs.
     */
    val add = subCommand {
        execute<ProxyPlayer> { sender, _, argument ->
            val player = sender.cast<Player>()
            if (!DungeonCommandRestrict.editDungeonOperationRestrict(player)) return@execute
            // Tokens are read by position: args[1] is the kind, args[2] and args[3] go to the
            // editor's add, and args[4] holds script type names, so at least five tokens are read.
            val args = argument.split(" ")
            val name = DungeonPlus.dungeonManager.getDungeonName(player)
            // Only players currently editing a dungeon may add entries
            DungeonPlus.editorManager.getEditDungeon(name) ?: return@execute
            // Matching is case-insensitive, so "Monster" picks the monster branch; a kind not
            // listed skips request building but still reaches the script listing below.
            when (args[1].lowercase()) {
                "monster" -> object : DungeonEditRequest() {
                    override fun trigger(message: String): DungeonEditRequest {
                        editor.monsterEditor.add(player, args[2], args[3], message)
                        return this
                    }
                }.setData(arrayOf("monster", args[2])).request(player)
                "interact" -> object : DungeonEditRequest() {
                    override fun trigger(message: String): DungeonEditRequest {
                        editor.interactEditor.add(player, args[2], args[3], message)
                        // Interact and option requests re-send their editor view right after
                        // adding; monster and obstacle requests instead attach setData with the
                        // kind and args[2].
                        editor.interactEditor.send(player, args[2], args[3])
                        return this
                    }
                }.request(player)
                "option" -> object : DungeonEditRequest() {
                    override fun trigger(message: String): DungeonEditRequest {
                        editor.optionEditor.add(player, args[2], args[3], message)
                        editor.optionEditor.send(player)
                        return this
                    }
                }.request(player)
                "obstacle" -> object : DungeonEditRequest() {
                    override fun trigger(message: String): DungeonEditRequest {
                        editor.obstacleEditor.add(player, args[2], args[3], message)
                        return this
                    }
                }.setData(arrayOf("obstacle", args[2])).request(player)
            }
            // Runs for every kind, including an unmatched one, since it follows the when.
            player.sendLang("command.edit.script")
            // For example "A,B" sends two lists; ScriptType.valueOf throws
            // IllegalArgumentException for any name that is not an enum constant.
            args[4].split(",").forEach { script ->
                DungeonPlus.componentManager.sendScriptList(player, ScriptType.valueOf(script))
            }
        }
    }

}
