// Stand-in for TabooLib's item names: the display name, or the material's name in words.
package org.pelreren.ersha.taboolib.module.nms

import org.bukkit.inventory.ItemStack

/** The item's display name if it has one, else its material in words ("DIAMOND_SWORD" -> "Diamond Sword"). */
fun ItemStack.getName(): String {
    val meta = if (hasItemMeta()) itemMeta else null
    if (meta != null && meta.hasDisplayName()) return meta.displayName
    return type.name.lowercase().split('_').joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }
}
