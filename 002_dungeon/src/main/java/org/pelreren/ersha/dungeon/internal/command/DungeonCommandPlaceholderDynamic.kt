/*
 * Sets up the placeholder sub command's argument, with tab completion from one handler object and
 * execution from DungeonCommandPlaceholderExecute.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponentDynamic

/**
 * Dynamic argument of the placeholder sub command.
 */
@Suppress("UnstableApiUsage")
object DungeonCommandPlaceholderDynamic : (CommandComponentDynamic) -> Unit {

    override fun invoke(dynamic: CommandComponentDynamic) {
        dynamic.suggestion<ProxyCommandSender>(false, DungeonCommandPlaceholderClosure1x1x1)
        // That executor turns the typed value into a placeholder message key and sends the
        // message.
        dynamic.execute<ProxyCommandSender>(DungeonCommandPlaceholderExecute)
    }

}
