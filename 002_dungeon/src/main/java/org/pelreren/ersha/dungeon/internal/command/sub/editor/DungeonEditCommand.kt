/*
 * Registers five dungeon editor subcommands (edit, save, cancel, info and spawn), each needing the
 * "dungeon.admin" permission. Most hand their suggestions and execution to separate closure
 * objects; only save's named branch runs inline.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand

object DungeonEditCommand {

    @CommandBody(permission = "dungeon.admin")
    val edit = subCommand {

        // The dungeon name argument is required here, so edit runs only once a name is given.
        dynamic(optional = false) {
            suggestion<ProxyPlayer>(function = DungeonEditCommandEditClosure1x1x1)
            execute<ProxyPlayer>(DungeonEditCommandEditClosure1x1x2)
        }

    }

    @CommandBody(permission = "dungeon.admin")
    val save = subCommand {

        // Because the name is optional, save can also run with no argument and then falls through
        // to the player-only executor below.
        dynamic(optional = true) {
            suggestion<ProxyCommandSender>(function = DungeonEditCommandSaveClosure1x1x1)
            execute<ProxyCommandSender> { _, context, _ ->
                val name = context.argument(0)
                // Unknown names are ignored silently; for known ones the data is saved first, then
                // the editor session, if one exists.
                if (DungeonPlus.editorManager.dungeonData.containsKey(name)) {
                    DungeonPlus.editorManager.save(name)
                    DungeonPlus.editorManager.getEditor(name)?.save()
                }
            }
        }

        // Saving without a name is only handled when the sender is a player.
        execute<ProxyPlayer>(DungeonEditCommandSaveClosure1x2)

    }

    @CommandBody(permission = "dungeon.admin")
    val cancel = subCommand {

        dynamic {
            // Suggestions are offered to any sender, but the executor below only accepts players.
            suggestion<ProxyCommandSender>(function = DungeonEditCommandCancelClosure1x1x1)
            execute<ProxyPlayer>(DungeonEditCommandCancelClosure1x1x2)
        }

    }

    @CommandBody(permission = "dungeon.admin")
    val info = subCommand {

        execute<ProxyPlayer>(DungeonEditCommandInfoClosure1x1)

    }

    @CommandBody(permission = "dungeon.admin")
    val spawn = subCommand {

        execute<ProxyPlayer>(DungeonEditCommandSpawnClosure1x1)

    }

}
