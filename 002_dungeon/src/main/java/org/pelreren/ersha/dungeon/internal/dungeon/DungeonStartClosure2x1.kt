/*
 * Runs after a dungeon start. It first fires the After start event, marking it asynchronous when
 * called off the primary thread. It then teleports and, once the teleport finishes, sets up the
 * dungeon unless it is in edit mode.
 */
package org.pelreren.ersha.dungeon.internal.dungeon

import org.bukkit.Bukkit
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.api.event.DungeonEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonStartEvent
import org.pelreren.ersha.dungeon.common.dungeon.DungeonArea

internal class DungeonStartClosure2x1(private val `object`: Dungeon) : (Dungeon, String) -> Unit {

    override fun invoke(target: Dungeon, add: String) {
        DungeonEvent(target, DungeonStartEvent.After(target), !Bukkit.isPrimaryThread()).call()
        target.teleport {
            // Edit mode skips area loading, the start scripts and auto-start content.
            if (!`object`.dungeonEditMode) {
                `object`.dungeonArea = DungeonArea(target).loadArea()
                // The script runs synchronously (async false), so it finishes before
                // autoStartComponent starts monsters, interacts and tasks.
                target.scriptHandle(
                    "start-action-script",
                    `object`.dungeonContent.startActionScript,
                    target,
                    false,
                    listOf(ScriptType.DUNGEON, ScriptType.PLAYER, ScriptType.DUNGEON)
                )
                target.autoStartComponent()
            }
        }
    }
}
