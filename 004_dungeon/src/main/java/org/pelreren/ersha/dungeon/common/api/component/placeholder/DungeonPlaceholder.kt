/*
 * Resolves the placeholders in a formula string for a dungeon and an optional trigger entity,
 * evaluates the result as a JEXL expression and casts it to the requested type.
 */
package org.pelreren.ersha.dungeon.common.api.component.placeholder

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.util.DungeonPlaceholderAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.JexlHandler

inline fun <reified T : Any> String.toFormulaValue(
    dungeon: Dungeon,
    trigger: Entity? = null,
    default: () -> T? = { null },
): T {
    val parsed = DungeonPlaceholderAPI.requestLink(dungeon, this, trigger)
    return try {
        JexlHandler.evaluate(parsed) as T
    } catch (_: Exception) {
        // A failed evaluation or cast falls back to the default, and a null default throws a
        // NullPointerException.
        default()!!
    }
}
