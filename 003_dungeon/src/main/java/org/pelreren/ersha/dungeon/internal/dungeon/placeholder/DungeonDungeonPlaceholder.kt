/*
 * Exposes dungeon facts under the head "dungeon": its name, its world's name, or one of the start
 * parameters stored in dungeonMeta.data under "start-params", picked by a 1-based index.
 */
package org.pelreren.ersha.dungeon.internal.dungeon.placeholder

import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.placeholder.DungeonPlaceholder
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister(registerMessage = false)
class DungeonDungeonPlaceholder : DungeonPlaceholder {

    override val head = "dungeon"

    override val example: String
        get() = "点击前往 WIKI 页面查看"

    override fun onRequest(dungeon: Dungeon, params: Array<String>): String? {
        return when (params[0]) {
            "name" -> dungeon.dungeonName
            "world-name" -> dungeon.dungeonWorld.name
            "params" -> {
                // An optional third parameter supplies the fallback used when no start parameter
                // exists at the index.
                val defaultValue = if (params.size >= 3) params[2] else "未设置默认值"
                // If the key is missing, an empty array is stored under "start-params", so the
                // fallback is returned.
                val info = dungeon.dungeonMeta.data.computeIfAbsent("start-params") { arrayOf<String>() } as Array<String>
                if (info.isNotEmpty()) {
                    // The index is 1-based. For example, "2" gives index 1, while a missing or
                    // non-numeric value gives 1 and then index 0; zero or negative values are
                    // raised to 1 first.
                    val index = (params.getOrNull(1)?.toIntOrNull() ?: 1).coerceAtLeast(1) - 1
                    // If there are two stored parameters and params[1] is "3", index 2 is out of
                    // range and the fallback is returned.
                    return if (info.size > index) info[index] else defaultValue
                } else {
                    defaultValue
                }
            }

            else -> null
        }
    }

    override val plugin = "DungeonPlus"
    override val clickOpenUrl = "https://docs.example/dungeonplus/di-lao/di-lao-zhan-wei-fu/dungeon"

}
