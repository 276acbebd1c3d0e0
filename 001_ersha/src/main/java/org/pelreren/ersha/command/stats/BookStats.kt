/*
 * Builds a written book of the player's stats: handle reads a colored string list under
 * "book.<path>" from the stats configuration, fills in PlaceholderAPI placeholders for the player
 * and keeps it, and open sends it as a book.
 */
package org.pelreren.ersha.command.stats

import me.clip.placeholderapi.PlaceholderAPI
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.taboolib.module.chat.RawMessage
import org.pelreren.ersha.taboolib.module.configuration.util.getStringListColored
import org.pelreren.ersha.taboolib.platform.util.BookBuilder
import org.pelreren.ersha.taboolib.platform.util.sendBook

class BookStats(override val player: Player) : Stats {
    lateinit var list : List<String>

    override fun handle(path: String): Stats {
        list = PlaceholderAPI.setPlaceholders(player, AttributePlus.instance.stats.getStringListColored("book.${path}"))
        return this
    }

    /**
     * Needs handle to have run first, because list is lateinit and reading it while unset throws.
     */
    override fun open() {
        player.sendBook(toBookItem(list))

    }

    // All lines go onto a single page, one per line
    private fun toBookItem(lines: List<String>): ItemStack = BookBuilder().apply {
        write(
            RawMessage().apply {
                lines.forEach { append(it).newLine() }
            }
        )
    }.build()
}
