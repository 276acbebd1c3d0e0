/*
 * Gives dungeon components a way to register themselves and string helpers used by
 * implementations. The member extensions call the companion functions, so implementers get them in
 * scope while other code can import the companion versions directly.
 */
package org.pelreren.ersha.dungeon.common.api.component

import org.bukkit.Location
import org.bukkit.World
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

interface DungeonComponent {

    /**
     * When message is true, the component's simple class name is logged to the console before it
     * is handed to the component manager.
     */
    fun register(message: Boolean) {
        if (message) {
            console().sendLang("component.register", this::class.java.simpleName)
        }
        DungeonPlus.componentManager.register(this)
    }

    fun String.toList(filterColor: Boolean? = false) = textList(filterColor)

    infix fun String.toLocation(world: World) = textLocation(world)
    fun String.toLocation(world: World, x: Double, y: Double, z: Double) = textLocation(world, x, y, z)

    /**
     * Removes each run of one or more § followed by a lowercase letter or digit.
     */
    fun String.filterColor() = replace(Regex("§+[a-z0-9]"), "")

    companion object {

        fun String.textList(filterColor: Boolean? = false): List<String> {
            val content = if (filterColor == true) replace(Regex("§+[a-z0-9]"), "") else this
            // Text without a comma becomes a one-element list; "1,2,3" becomes ["1", "2", "3"].
            return if (content.contains(",")) content.split(",") else listOf(content)
        }

        fun String.textLocation(world: World, x: Double = 0.0, y: Double = 0.0, z: Double = 0.0): Location {
            val args = textList()

            // Parts that do not parse become 0.0 and the offsets are then added: "10,64,abc" with
            // y = 1.0 gives (10, 65, 0).
            val lx = args[0].toDoubleOrNull() ?: 0.0
            val ly = args[1].toDoubleOrNull() ?: 0.0
            val lz = args[2].toDoubleOrNull() ?: 0.0

            return Location(world, lx + x, ly + y, lz + z)
        }

    }

}
