/*
 * Saves a dungeon named by the first command argument. It works for any command sender, console
 * included.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

internal object SaveDungeonByNameExecutor : Function3<ProxyCommandSender, CommandContext<ProxyCommandSender>, String, Unit> {

    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>, text: String) {
        val name = context.argument(0)
        // Unknown names are ignored silently: only keys present in the editor manager's
        // dungeonData are saved and confirmed.
        if (DungeonPlus.editorManager.dungeonData.containsKey(name)) {
            DungeonPlus.editorManager.save(name)
            DungeonPlus.editorManager.getEditor(name)?.save()
            // The confirmation message receives the dungeon name as its argument.
            sender.sendLang("dungeon-edit", name)
        }
    }

}
