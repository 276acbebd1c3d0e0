// Stand-in for TabooLib's Bukkit item helpers: air checks, lore and equipment.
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
