/*
 * Adds a row holding the unique id and the player's current health to an insert action.
 */
package org.pelreren.ersha.manager.database

import org.bukkit.entity.Player
import org.pelreren.ersha.taboolib.module.database.ActionInsert

internal class DataStoreSaveToHealthClosure2(private val uniqueId: String, private val player: Player) : (ActionInsert) -> Unit {
    override fun invoke(insert: ActionInsert) {
        // Values are positional: the id comes first and health second, matching the insert's
        // column order.
        insert.value(uniqueId, player.health)
    }
}
