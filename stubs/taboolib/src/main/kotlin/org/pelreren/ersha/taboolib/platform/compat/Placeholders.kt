// Stand-in for TabooLib's PlaceholderAPI helpers: placeholders filled in when PlaceholderAPI is enabled.
package org.pelreren.ersha.taboolib.platform.compat

import me.clip.placeholderapi.PlaceholderAPI
import org.bukkit.entity.Player
import org.pelreren.ersha.taboolib.platform.PlaceholderRegistry

/** The text with [player]'s placeholders filled in (unchanged without PlaceholderAPI). */
fun String.replacePlaceholder(player: Player): String {
    return if (PlaceholderRegistry.isPlaceholderAPIEnabled()) PlaceholderAPI.setPlaceholders(player, this) else this
}

fun List<String>.replacePlaceholder(player: Player): List<String> = map { it.replacePlaceholder(player) }
