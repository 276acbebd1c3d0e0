package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent

/**
 * Body of the placeholder sub command: registers its dynamic argument.
 */
@Suppress("UnstableApiUsage")
object DungeonCommandPlaceholderClosure : CommandComponent.() -> Unit {

    override fun invoke(subCommand: CommandComponent) {
        // The argument is optional here, unlike in the import sub command.
        subCommand.dynamic(dynamic = DungeonCommandPlaceholderDynamic)
    }

}
