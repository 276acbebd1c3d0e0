// Stand-in for TabooLib's Linked menu: a paged list of elements laid out over rows of slot characters.
package org.pelreren.ersha.taboolib.module.ui.type

import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.taboolib.module.ui.ClickEvent
import org.pelreren.ersha.taboolib.module.ui.Menu
import org.pelreren.ersha.taboolib.module.ui.MenuListener

/**
 * A menu of [slots] (one string of characters per row of nine); the characters in [items] show those items,
 * the characters given to [slotsBy] show the elements, a page at a time.
 */
class Linked<T>(title: String) : Menu(title) {

    var items: Map<Char, ItemStack> = emptyMap()

    var slots: List<List<Char>> = emptyList()

    /** The page shown, from 0. */
    var page = 0
        private set

    private var elements: () -> List<T> = { emptyList() }

    private var elementSlots: Set<Char> = emptySet()

    private var generate: (player: Player?, element: T, index: Int, slot: Int) -> ItemStack = { _, _, _, _ -> ItemStack(Material.AIR) }

    private var elementClick: (ClickEvent, T) -> Unit = { _, _ -> }

    private val charClicks = HashMap<Char, (ClickEvent) -> Unit>()

    /** What the last build showed in each slot. */
    private var shown: Map<Int, T> = emptyMap()

    fun elements(elements: () -> List<T>) {
        this.elements = elements
    }

    /** The slots marked [char] show the elements. */
    fun slotsBy(char: Char) {
        elementSlots = elementSlots + char
    }

    /** The item for [element] (the [index]th of all elements) in [slot]; the viewer is not known when a menu is built. */
    fun onGenerate(generate: (player: Player?, element: T, index: Int, slot: Int) -> ItemStack) {
        this.generate = generate
    }

    /** Runs [click] when an element's slot is clicked. */
    fun onClick(click: (ClickEvent, T) -> Unit) {
        elementClick = click
    }

    /** Runs [click] when a slot marked [char] is clicked. */
    fun onClick(char: Char, click: (ClickEvent) -> Unit) {
        charClicks[char] = click
    }

    fun page(page: Int) {
        this.page = page
    }

    fun hasPreviousPage(): Boolean = page > 0

    fun hasNextPage(): Boolean = (page + 1) * elementSlotIndexes().size < elements().size

    /** The slots (row by row) that show elements. */
    private fun elementSlotIndexes(): List<Int> {
        return slots.flatMapIndexed { row, line -> line.mapIndexedNotNull { column, char -> if (char in elementSlots) row * 9 + column else null } }
    }

    override fun build(): Inventory {
        val inventory = MenuListener.createInventory(this, slots.size.coerceAtLeast(1) * 9)
        slots.forEachIndexed { row, line ->
            line.forEachIndexed { column, char -> items[char]?.let { inventory.setItem(row * 9 + column, it.clone()) } }
        }
        val all = elements()
        val indexes = elementSlotIndexes()
        val shown = HashMap<Int, T>()
        indexes.forEachIndexed { position, slot ->
            val index = page * indexes.size + position
            val element = all.getOrNull(index)
            if (element == null) {
                inventory.setItem(slot, null)
            } else {
                // The player argument is always null here, where TabooLib's Linked passes the
                // viewer.
                inventory.setItem(slot, generate(null, element, index, slot))
                shown[slot] = element
            }
        }
        this.shown = shown
        return inventory
    }

    override fun click(event: ClickEvent) {
        val slot = event.rawSlot
        if (slot < 0) return
        val element = shown[slot]
        if (element != null) {
            elementClick(event, element)
            return
        }
        val char = slots.getOrNull(slot / 9)?.getOrNull(slot % 9) ?: return
        charClicks[char]?.invoke(event)
    }
}
