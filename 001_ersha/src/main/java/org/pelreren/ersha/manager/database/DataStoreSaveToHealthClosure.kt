/*
 * Fills an update action that overwrites the health column with the player's current health for
 * the row matched by unique id.
 */
package org.pelreren.ersha.manager.database

import org.bukkit.entity.Player
import org.pelreren.ersha.taboolib.module.database.ActionUpdate

internal class DataStoreSaveToHealthClosure(private val player: Player, private val uniqueId: String) : (ActionUpdate) -> Unit {
    override fun invoke(update: ActionUpdate) {
        update.where(SaveHealthUpdateWhere(uniqueId))
        // Health is read when the update runs, not when this object is built.
        update.set("health", player.health)
    }
}
