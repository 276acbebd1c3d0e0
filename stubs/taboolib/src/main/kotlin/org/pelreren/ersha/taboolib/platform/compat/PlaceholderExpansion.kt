// Stand-in for TabooLib's PlaceholderAPI hook: objects implementing this become PlaceholderAPI expansions.
package org.pelreren.ersha.taboolib.platform.compat

import org.bukkit.entity.Player

/** An `object` implementing this is registered with PlaceholderAPI as %<identifier>_<args>%. */
interface PlaceholderExpansion {

    val identifier: String

    fun onPlaceholderRequest(player: Player?, args: String): String
}
