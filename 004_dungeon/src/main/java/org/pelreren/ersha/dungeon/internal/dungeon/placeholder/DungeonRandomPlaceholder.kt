/*
 * Serves the "random" placeholder: for "value" it resolves two more parameters through the
 * placeholder API, evaluates each with JEXL and returns a random integer between them as text, and
 * any other sub-key gives an empty string.
 */
package org.pelreren.ersha.dungeon.internal.dungeon.placeholder

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.placeholder.DungeonPlaceholder
import org.pelreren.ersha.dungeon.common.api.util.DungeonPlaceholderAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.JexlHandler

@AutoRegister(registerMessage = false)
class DungeonRandomPlaceholder : DungeonPlaceholder {

    override val head = "random"
    override val clickOpenUrl = "https://docs.example/dungeonplus/di-lao/di-lao-zhan-wei-fu/random"

    override val example = "点击前往 WIKI 页面查看"

    override val plugin = "DungeonPlus"

    override fun onRequest(dungeon: Dungeon, params: Array<String>, trigger: Entity?): String {
        return when (params[0]) {
            "value" -> {
                // The lower bound falls back to 0 when evaluation fails or the result is not an
                // Int, since the cast then throws.
                val min = try {
                    JexlHandler.evaluate(DungeonPlaceholderAPI.requestLink(dungeon, params[1], trigger)) as Int
                } catch (ex: Exception) {
                    0
                }.toInt()
                // The upper bound falls back to 1 the same way, so two unusable bounds give "0" or
                // "1".
                val max = try {
                    JexlHandler.evaluate(DungeonPlaceholderAPI.requestLink(dungeon, params[2], trigger)) as Int
                } catch (ex: Exception) {
                    1
                }.toInt()
                // Both ends are inclusive, so bounds 1 and 6 give one of 1 to 6; if min exceeds
                // max the range is empty and random() throws.
                return (min..max).random().toString()
            }
            else -> ""
        }
    }

}
