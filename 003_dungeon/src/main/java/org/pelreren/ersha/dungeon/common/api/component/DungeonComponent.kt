/*
 * Gives dungeon components self-registration with the plugin's component manager, plus string
 * helpers that strip colour codes and parse comma-separated text into lists and locations. The
 * member extensions delegate to the companion functions, so code outside a component can use the
 * same parsing.
 */
package org.pelreren.ersha.dungeon.common.api.component

import org.bukkit.Location
import org.bukkit.World
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

interface DungeonComponent {
    fun register(message: Boolean) {
        if (message) console().sendLang("component.register", this::class.java.simpleName)
        DungeonPlus.componentManager.register(this)
    }

    fun String.filterColor(): String {
        // Removes each run of § signs together with the one lowercase letter or digit that follows
        // it.
        return "§+[a-z0-9]".toRegex().replace(this, "")
    }

    fun String.toList(filterColor: Boolean? = false): List<String> {
        return textList(filterColor)
    }

    fun String.toLocation(world: World): Location {
        return textLocation(world)
    }

    fun String.toLocation(world: World, x: Double, y: Double, z: Double): Location {
        return textLocation(world, x, y, z)
    }

    companion object {
        /**
         * 解析文本成为list，若文本中不包含","，则返回只有单一元素的list
         *
         * @receiver 待处理文本
         * @param filterColor 是否过滤颜色字符
         * @return 结果
         */
        fun String.textList(filterColor: Boolean? = false): List<String> {
            // Full-width commas are normalised first, so "1，2,3" splits into three parts.
            var content = this.replace("，", ",")
            if (filterColor == true) content = content.replace("§+[a-z0-9]".toRegex(), "")

            return if (content.contains(",")) {
                content.split(",")
            } else {
                listOf(content)
            }
        }

        fun String.textLocation(world: World, x: Double = 0.0, y: Double = 0.0, z: Double = 0.0): Location {
            val args = textList()
            // Needs at least three parts, and an unparsable part counts as 0.0, so "5,abc,2" with
            // a y offset of 1 gives (5, 1, 2).
            val lx = args[0].toDoubleOrNull() ?: 0.0
            val ly = args[1].toDoubleOrNull() ?: 0.0
            val lz = args[2].toDoubleOrNull() ?: 0.0
            return Location(world, lx + x, ly + y, lz + z)
        }
    }

}
