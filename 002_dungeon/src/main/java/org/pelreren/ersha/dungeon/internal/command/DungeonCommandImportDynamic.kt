/*
 * Sets up the import sub command's argument, with tab completion from one handler object and
 * execution from another.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponentDynamic

/**
 * Dynamic argument of the import sub command.
 */
@Suppress("UnstableApiUsage")
object DungeonCommandImportDynamic : (CommandComponentDynamic) -> Unit {

    override fun invoke(dynamic: CommandComponentDynamic) {
        dynamic.suggestion<ProxyCommandSender>(false, DungeonCommandImportClosure1x1x1)
        // Registered after suggestion, on the same dynamic argument.
        dynamic.execute<ProxyCommandSender>(DungeonCommandImportClosure1x1x2)
    }

}
