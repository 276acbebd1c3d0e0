// Stand-in for TabooLib's XSeries item reader: an item described in a configuration section.
package org.pelreren.ersha.taboolib.library.xseries

import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.taboolib.module.chat.colored
import org.pelreren.ersha.taboolib.module.configuration.ConfigurationSection

/**
 * The item described at [path]: `material` (a newer XMaterial name or this server's material name), `amount`,
 * `name` and `lore` ('&' colour codes applied). Null when there is no section at [path].
 */
fun ConfigurationSection.getItemStack(path: String): ItemStack? {
    // Only these four keys are read. Other item keys, such as enchantments or flags, are ignored
    // here, unlike XItemStack, which reads them.
    val section = getConfigurationSection(path) ?: return null
    val materialName = section.getString("material") ?: "STONE"
    val xMaterial = XMaterial.values().firstOrNull { it.name == materialName.trim().uppercase() }
    val item = xMaterial?.parseItem() ?: ItemStack(materialName.parseToMaterial())
    item.amount = section.getInt("amount", 1)
    val meta = item.itemMeta ?: return item
    section.getString("name")?.let { meta.displayName = it.colored() }
    if (section.contains("lore")) meta.lore = section.getStringList("lore").colored()
    item.itemMeta = meta
    return item
}
