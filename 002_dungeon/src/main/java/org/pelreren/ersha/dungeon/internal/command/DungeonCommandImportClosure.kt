package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent

/**
 * Body of the import sub command: registers its dynamic argument.
 */
@Suppress("UnstableApiUsage")
object DungeonCommandImportClosure : CommandComponent.() -> Unit {

    /**
     * The argument is required, so the command does not run without it.
     */
    override fun invoke(subCommand: CommandComponent) {
        subCommand.dynamic(optional = false, dynamic = DungeonCommandImportDynamic)
    }

}
