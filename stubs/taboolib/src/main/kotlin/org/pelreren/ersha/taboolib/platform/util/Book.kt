// Stand-in for TabooLib's book helpers: written books of JSON pages, opened to a player.
package org.pelreren.ersha.taboolib.platform.util

import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.BookMeta
import org.pelreren.ersha.taboolib.module.chat.RawMessage

class BookBuilder {

    var title = "Book"

    var author = "Server"

    /** The pages, each a JSON chat component. */
    val pages = ArrayList<String>()

    /** Adds a page. */
    fun write(message: RawMessage) {
        pages += message.toRawMessage()
    }

    fun build(): ItemStack {
        val item = ItemStack(Material.WRITTEN_BOOK)
        val meta = item.itemMeta as BookMeta
        meta.title = title
        meta.author = author
        meta.pages = pages
        item.itemMeta = meta
        return item
    }
}

fun Player.sendBook(itemStack: ItemStack) {
    openBook(itemStack)
}

fun Player.sendBook(builder: BookBuilder.() -> Unit) {
    sendBook(BookBuilder().also(builder).build())
}
