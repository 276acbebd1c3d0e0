/*
 * A conditional placeholder: placeholders inside params[0] are resolved, the text is evaluated as
 * a JEXL expression, and the result picks params[1] when true or params[2] when false.
 */
package org.pelreren.ersha.dungeon.internal.dungeon.placeholder

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.placeholder.DungeonPlaceholder
import org.pelreren.ersha.dungeon.common.api.util.DungeonPlaceholderAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.JexlHandler

@AutoRegister(registerMessage = false)
class DungeonIfPlaceholder : DungeonPlaceholder {

    override val head: String = "if"
    override val example: String
        get() = "点击前往 WIKI 页面查看"
    override val clickOpenUrl: String
        get() = "https://docs.example/dungeonplus/di-lao/di-lao-zhan-wei-fu/if"
    override val plugin: String
        get() = "DungeonPlus"

    override fun onRequest(dungeon: Dungeon, params: Array<String>, trigger: Entity?): String? {
        val replaced = DungeonPlaceholderAPI.requestLink(dungeon, params[0], trigger)
        // Any evaluation exception becomes null, so a malformed expression gives no result instead
        // of propagating.
        val rst = try { JexlHandler.evaluate(replaced) } catch (e: Exception) { null }

        // Non-Boolean results also return null, so an expression resolving to 5 + 3 yields 8 and
        // thus null, while 5 > 3 returns params[1].
        return if (rst is Boolean) {
            if (rst) params[1] else params[2]
        } else null
    }

}
