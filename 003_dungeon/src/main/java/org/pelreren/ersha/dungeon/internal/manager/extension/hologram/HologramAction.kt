/*
 * Runs a hologram line's action script through ActionScriptManager when the touched line's text
 * contains the configured text.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension.hologram

import org.bukkit.Bukkit
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.ActionScriptManager

class HologramAction(
    private val hologramName: String,
    val size: Int,
    val text: String,
    val script: Map<String, List<String>>
) {
    fun trigger(dungeon: Dungeon, trigger: Entity, line: String) {
        // The third argument is true off the main thread. The last argument joins the names and
        // line number, for example "crypt-gate-3".
        if (line.contains(text)) ActionScriptManager.trigger(
            dungeon,
            script,
            if (Bukkit.isPrimaryThread()) false else true,
            trigger,
            dungeon.dungeonName + "-" + hologramName + "-" + size
        )
    }
}
