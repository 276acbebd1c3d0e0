/*
 * Saves the dungeon the calling player is currently in, but only once the edit restriction check
 * passes.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext

internal object SaveCurrentDungeonExecutor : Function3<ProxyPlayer, CommandContext<ProxyPlayer>, String, Unit> {

    override fun invoke(sender: ProxyPlayer, context: CommandContext<ProxyPlayer>, text: String) {
        val player = sender.cast<Player>()
        // When the restriction check returns false, nothing is saved and this code sends the
        // player no message.
        if (DungeonCommandRestrict.editDungeonOperationRestrict(player)) {
            val name = DungeonPlus.dungeonManager.getDungeonName(player)
            // Both the manager's stored data and the editor instance are saved. The editor save is
            // skipped when no editor exists for that name.
            DungeonPlus.editorManager.save(name)
            DungeonPlus.editorManager.getEditor(name)?.save()
        }
    }

}
