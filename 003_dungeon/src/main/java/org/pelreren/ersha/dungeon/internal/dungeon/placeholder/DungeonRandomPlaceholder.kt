/*
 * Resolves the "value" subcommand to a random whole number between two bounds. Each bound is a
 * formula that is first expanded through requestLink and then evaluated by the shared script
 * engine. Any other subcommand returns an empty string.
 */
package org.pelreren.ersha.dungeon.internal.dungeon.placeholder

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.placeholder.DungeonPlaceholder
import org.pelreren.ersha.dungeon.common.api.util.DungeonPlaceholderAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import javax.script.ScriptException

@AutoRegister(registerMessage = false)
class DungeonRandomPlaceholder : DungeonPlaceholder {
    override val head: String
        get() = "random"
    override val example: String
        get() = "点击前往 WIKI 页面查看"
    override val clickOpenUrl: String
        get() = "https://wiki.example/dungeonplus/di-lao/di-lao-zhan-wei-fu/random"
    override val plugin: String
        get() = "DungeonPlus"

    override fun onRequest(dungeon: Dungeon, params: Array<String>, trigger: Entity?): String {
        return when(params[0]) {
            "value" -> {
                val minFormula = DungeonPlaceholderAPI.requestLink(dungeon, params[1], trigger)
                // If a formula fails to evaluate, min falls back to 0 and max to 1, so two broken
                // formulas give 0 or 1.
                val min = try {
                    (PluginManager.SCRIPT_ENGINE.eval(minFormula) as Number).toInt()
                } catch (exception: ScriptException) { 0 }
                val maxFormula = DungeonPlaceholderAPI.requestLink(dungeon, params[2], trigger)
                // Both bounds are inclusive, so formulas "2" and "5" give one of 2, 3, 4 or 5. A
                // min above max leaves an empty range, and random() throws on it.
                val max = try {
                    // A non-Int numeric result, such as a Double, is truncated to an Int.
                    (PluginManager.SCRIPT_ENGINE.eval(maxFormula) as Number).toInt()
                } catch (exception: ScriptException) { 1 }
                (min..max).random().toString()
            }
            else -> ""
        }
    }
}
