/*
 * Contract for keyed scripts run against a player: script does nothing unless overridden, while
 * condition must be implemented.
 */
package org.pelreren.ersha.dungeon.common.api.component.script

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.component.DungeonComponent

interface PlayerActionScript : DungeonComponent {

    val key: String

    fun script(player: Player, parameter: Map<String, String>, value: Array<out Any?>) {
    }

    fun condition(player: Player, parameter: Map<String, String>, value: Array<out Any?>): Boolean

}
