/*
 * Picks between two texts based on a script condition. params[0] is passed through requestLink
 * with the trigger, and the result is evaluated by the shared script engine. A true result returns
 * params[1] and a false one returns params[2].
 */
package org.pelreren.ersha.dungeon.internal.dungeon.placeholder

import javax.script.ScriptException
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.placeholder.DungeonPlaceholder
import org.pelreren.ersha.dungeon.common.api.util.DungeonPlaceholderAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.PluginManager

@AutoRegister(registerMessage = false)
class DungeonIfPlaceholder : DungeonPlaceholder {

    override val head = "if"

    override val example: String
        get() = "点击前往 WIKI 页面查看"

    override fun onRequest(dungeon: Dungeon, params: Array<out String>, trigger: Entity?): String? {
        val formulaText = DungeonPlaceholderAPI.requestLink(dungeon, params[0], trigger)
        val formula: Any = try {
            PluginManager.SCRIPT_ENGINE.eval(formulaText) as Any
        } catch (exception: ScriptException) {
            Any()
        }

        // Only a Boolean result selects a text. For example, "3 > 2" gives true and returns
        // params[1], while a numeric result such as 1 returns null.
        return if (formula is Boolean) {
            if (formula) params[1] else params[2]
        } else {
            null
        }
    }

    override val plugin = "DungeonPlus"
    override fun getClickOpenUrl() = "https://docs.example/dungeonplus/di-lao/di-lao-zhan-wei-fu/if"

}
