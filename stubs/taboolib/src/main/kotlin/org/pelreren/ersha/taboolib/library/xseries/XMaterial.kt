// Stand-in for TabooLib's XSeries materials: material names of newer versions, mapped onto this server's materials.
package org.pelreren.ersha.taboolib.library.xseries

import org.bukkit.Material
import org.bukkit.inventory.ItemStack

/**
 * A material by its newer name; [legacy] and [data] are the material and data value the 1.12 server uses for
 * it. Only the names the plug-ins and their shipped configurations use, and a few plain blocks.
 */
enum class XMaterial(private val legacy: String, val data: Short = 0) {

    AIR("AIR"),
    STONE("STONE"),
    COBBLESTONE("COBBLESTONE"),
    BEDROCK("BEDROCK"),
    GLASS("GLASS"),
    OAK_FENCE("FENCE"),
    IRON_BARS("IRON_FENCE"),
    BARRIER("BARRIER"),
    OAK_DOOR("WOOD_DOOR"),
    GRAY_STAINED_GLASS_PANE("STAINED_GLASS_PANE", 7),
    PLAYER_HEAD("SKULL_ITEM", 3),
    ARROW("ARROW"),
    EMERALD("EMERALD"),
    WOODEN_SHOVEL("WOOD_SPADE"),
    WOODEN_HOE("WOOD_HOE"),
    WOODEN_SWORD("WOOD_SWORD");

    /** This server's material, or null when it has none of that name. */
    fun parseMaterial(): Material? = Material.values().firstOrNull { it.name == legacy }

    /** One item of this material (with its data value), or null when the server has no such material. */
    fun parseItem(): ItemStack? = parseMaterial()?.let { ItemStack(it, 1, data) }
}

/**
 * The material named by this text: "DIAMOND_SWORD", "diamond sword", "minecraft:diamond_sword" and
 * "WOOL:14" (the data part is ignored) all work; an unknown name gives STONE.
 */
fun String.parseToMaterial(): Material {
    val name = trim().removePrefix("minecraft:").substringBefore(':').uppercase().replace(' ', '_').replace('-', '_')
    return Material.values().firstOrNull { it.name == name } ?: Material.STONE
}
