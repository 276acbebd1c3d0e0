/*
 * Shows the player's stats in an inventory that this object holds, sized by "gui.size" and titled
 * with the player's name followed by "gui.title". handle walks the keys of a configuration
 * section, builds an item for each key from its "gui.list.<key>" entry through getMap and places
 * it in the inventory; open then shows that inventory. The inventory is created once at
 * construction, so repeated handle calls add to the same one.
 */
package org.pelreren.ersha.command.stats

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.bukkit.inventory.ItemStack
import me.clip.placeholderapi.PlaceholderAPI
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.taboolib.library.xseries.parseToMaterial
import org.pelreren.ersha.taboolib.module.configuration.Configuration
import org.pelreren.ersha.taboolib.module.configuration.util.getStringColored
import org.pelreren.ersha.taboolib.module.configuration.util.getStringListColored

class GuiStats(override val player: Player) : InventoryHolder, Stats {
    private val stats: Configuration = AttributePlus.instance.stats

    private val size = stats.getInt("gui.size")

    private val title : String? = stats.getStringColored("gui.title")

    private val inventory: Inventory = Bukkit.getServer().createInventory(this, size, "${player.name} $title")

    override fun getInventory(): Inventory = inventory

    override fun handle(path: String) : Stats {
        // If path names no section, nothing is placed; each key is then looked up under
        // "gui.list", not under path.
        stats.getConfigurationSection(path)?.let { section ->
            section.getKeys(false).forEach {
                if (it == "title") return@forEach
                getMap(it).let {
                    // Example: slot 4 puts the item only in slot 4; with no slot set, the default
                    // -1 applies and slots [0, 8] puts the item in both.
                    val item = it["item"] as ItemStack
                    // A slot of -1 means the item is placed into every entry of "slots"
                    if (it["slot"] != -1) inventory.setItem(it["slot"] as Int, item).let { return@forEach }
                    (it["slots"] as List<*>).forEach {
                        inventory.setItem(it as Int, item)
                    }
                }
            }
        }
        return this
    }

    private fun getMap(type: String): Map<String, Any> {
        val slot = "slot" to stats.getInt("gui.list.${type}.slot", -1)
        val slotsList = "slots" to stats.getIntegerList("gui.list.${type}.slots")
        return mutableMapOf(
            slot,
            slotsList,
            "item" to ItemStack(stats.getString("gui.list.${type}.type")?.parseToMaterial(), 1).let {
                // The name and lore are set on the meta, which is then assigned back so the
                // changes apply to the item.
                it.itemMeta = it.itemMeta!!.also {
                    it.setDisplayName(
                        PlaceholderAPI.setPlaceholders(
                            player,
                            stats.getStringColored("gui.list.${type}.name")
                        )
                    )
                    it.lore = PlaceholderAPI.setPlaceholders(
                        player,
                        stats.getStringListColored("gui.list.${type}.lore")
                    )
                }
                return@let it
            }
        )
    }

    override fun open() {
        player.closeInventory()
        player.openInventory(inventory)
    }
}
