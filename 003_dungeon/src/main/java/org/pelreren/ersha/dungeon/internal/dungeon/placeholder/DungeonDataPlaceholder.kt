/*
 * Reads values kept in the dungeon's dungeonMeta.data map under the head "data". "value" returns a
 * stored integer, and "list" reports whether a stored string list contains params[2].
 */
package org.pelreren.ersha.dungeon.internal.dungeon.placeholder

import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.placeholder.DungeonPlaceholder
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister(registerMessage = false)
class DungeonDataPlaceholder : DungeonPlaceholder {

    override val head = "data"

    override val example: String
        get() = "点击前往 WIKI 页面查看"

    /**
     * Unlike the other placeholders, this overload takes no trigger entity.
     */
    override fun onRequest(dungeon: Dungeon, params: Array<String>): String? {
        val id = params[1]
        return when (params[0]) {
            "value" -> (dungeon.dungeonMeta.data.computeIfAbsent(id) { 0 } as Int).toString()
            "list" -> (dungeon.dungeonMeta.data.computeIfAbsent(id) { mutableListOf<String>() } as MutableList<String>).contains(params[2]).toString()
            else -> null
        }
    }

    override val plugin = "DungeonPlus"
    override val clickOpenUrl = "https://docs.example/dungeonplus/di-lao/di-lao-zhan-wei-fu/data"

}
