/*
 * Resolves placeholders in text through DungeonPlaceholderAPI, evaluates the result in the shared
 * script engine and casts it to T.
 */
@file:JvmName("DungeonPlaceholderKt")

package org.pelreren.ersha.dungeon.common.api.component.placeholder

import javax.script.ScriptException
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.util.DungeonPlaceholderAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.PluginManager

inline fun <reified T> String.toFormulaValue(dungeon: Dungeon, trigger: Entity? = null, default: () -> T? = { null }): T {
    val formula = DungeonPlaceholderAPI.requestLink(dungeon, this, trigger)
    return try {
        PluginManager.SCRIPT_ENGINE.eval(formula) as T
    } catch (exception: ScriptException) {
        // On a script error the default supplies the value, so callers need a default that returns
        // a non-null value.
        return default()!!
    }
}
