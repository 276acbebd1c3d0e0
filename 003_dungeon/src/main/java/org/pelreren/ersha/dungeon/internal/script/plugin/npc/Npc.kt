/*
 * Common spawn and destroy calls for NPCs from either plugin; A and C pick the class.
 */
package org.pelreren.ersha.dungeon.internal.script.plugin.npc

import org.bukkit.Location

interface Npc {

    fun spawn(location: Location)

    fun destroy()

    enum class NpcType {

        A, C

    }

}
