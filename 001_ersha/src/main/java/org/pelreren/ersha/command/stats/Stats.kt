/*
 * Stats views are filled by handle, which returns itself, and shown by open.
 */
package org.pelreren.ersha.command.stats

import org.bukkit.entity.Player

interface Stats {
    fun handle(path: String): Stats

    fun open()

    val player: Player
}
