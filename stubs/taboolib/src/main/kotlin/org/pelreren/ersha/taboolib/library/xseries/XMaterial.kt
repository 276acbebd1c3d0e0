// Stand-in for TabooLib's XSeries material lookup: a material from a name as configs write it.
package org.pelreren.ersha.taboolib.library.xseries

import org.bukkit.Material

/**
 * The material named by this text: "DIAMOND_SWORD", "diamond sword", "minecraft:diamond_sword" and
 * "WOOL:14" (the data part is ignored) all work; an unknown name gives STONE.
 */
fun String.parseToMaterial(): Material {
    val name = trim().removePrefix("minecraft:").substringBefore(':').uppercase().replace(' ', '_').replace('-', '_')
    return Material.values().firstOrNull { it.name == name } ?: Material.STONE
}
