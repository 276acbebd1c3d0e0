/*
 * Runs a dungeon's auto-start content when invoked with it. Monsters marked autoStart run their
 * script first. Interact entries marked isAutoStart then get a "START" operation. Finally, each
 * entry in autoStartTask starts its task.
 */
package org.pelreren.ersha.dungeon.internal.dungeon

import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent

internal class DungeonAutoStartComponentClosure1x1(private val dungeonContent: DungeonContent) : (Dungeon) -> Unit {

    override fun invoke(it: Dungeon) {
        dungeonContent.dungeonMonster.monsterGroup.values.forEach { monster ->
            if (monster.autoStart) {
                monster.monstersScript(it)
            }
        }
        dungeonContent.dungeonInteract.interactScriptGroup.forEach { (type, data) ->
            data.forEach { (name, interact) ->
                if (interact.isAutoStart) {
                    dungeonContent.dungeonInteract.operation(it, type, name, true, "START")
                }
            }
        }
        // Keys that getTask cannot resolve are skipped. The pair's first and second values go to
        // start on either side of the dungeon.
        dungeonContent.autoStartTask.forEach { entry ->
            (dungeonContent.getTask(entry.key) ?: return@forEach).start(entry.value.first, it, entry.value.second)
        }
    }
}
