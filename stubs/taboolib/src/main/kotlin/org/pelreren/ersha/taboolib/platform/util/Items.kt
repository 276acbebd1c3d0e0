// Stand-in for TabooLib's Bukkit item helpers: air checks, name and lore edits, and equipment.
package org.pelreren.ersha.taboolib.platform.util

import org.bukkit.Material
import org.bukkit.entity.LivingEntity
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.taboolib.type.BukkitEquipment

/** Null or an air item. */
fun ItemStack?.isAir(): Boolean = this == null || type == Material.AIR || type.name.endsWith("_AIR")

fun ItemStack?.isNotAir(): Boolean = !isAir()

fun ItemStack?.hasLore(): Boolean = isNotAir() && this!!.hasItemMeta() && itemMeta?.hasLore() == true

/** The item in [slot] of [entity]. */
fun getEquipment(entity: LivingEntity, slot: BukkitEquipment): ItemStack? = slot.getItem(entity)

/** Puts [item] in [slot] of [entity]. */
fun setEquipment(entity: LivingEntity, slot: BukkitEquipment, item: ItemStack) = slot.setItem(entity, item)

/** Edits the lore lines of this item in place (an item without lore starts with none). */
fun ItemStack.modifyLore(func: MutableList<String>.() -> Unit): ItemStack {
    val meta = itemMeta ?: return this
    val lore = meta.lore?.toMutableList() ?: ArrayList()
    lore.func()
    meta.lore = lore
    itemMeta = meta
    return this
}

/** Replaces, in the display name, each key of [map] by its value. */
fun ItemStack.replaceName(map: Map<String, String>): ItemStack {
    val meta = itemMeta ?: return this
    if (!meta.hasDisplayName()) return this
    meta.displayName = map.entries.fold(meta.displayName) { name, (from, to) -> name.replace(from, to) }
    itemMeta = meta
    return this
}

/** Replaces, in each lore line, each key of [map] by its value. */
fun ItemStack.replaceLore(map: Map<String, String>): ItemStack {
    if (!hasLore()) return this
    return modifyLore {
        replaceAll { line -> map.entries.fold(line) { text, (from, to) -> text.replace(from, to) } }
    }
}
