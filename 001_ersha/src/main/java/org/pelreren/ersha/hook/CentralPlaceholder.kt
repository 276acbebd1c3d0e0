/*
 * Answers "apcentral" placeholders from a player's AttributeAPI data: SOURCE reads one attribute
 * of a named source, PERCENT reads an attribute's percentage, and other keywords or offline
 * players give "0.0".
 */
package org.pelreren.ersha.hook

import org.bukkit.entity.Player
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.taboolib.platform.compat.PlaceholderExpansion

object CentralPlaceholder : PlaceholderExpansion {

    override val identifier: String = "apcentral"

    override fun onPlaceholderRequest(player: Player?, args: String): String {
        if (player != null && player.isOnline) {
            val params = args.split("_")
            val attr = AttributeAPI.getAttrData(player)

            // The first underscore-separated part picks the branch, whatever its letter case.
            when (params.first().uppercase()) {
                "SOURCE" -> {
                    val sourceName = params[1]
                    val attributeName = params[2]

                    if (attr.central.containsSource(sourceName)) return attr.central.getAttributeSource(sourceName)?.attributeValue?.get(attributeName)?.run {
                        // Shows the larger of the first and last entries, so 5 and 12 give "12.0";
                        // a missing attribute gives "0.0".
                        maxOf(first().toDouble(), last().toDouble()).toString()
                    } ?: "0.0"
                }
                "PERCENT" -> {
                    val attributeName = params[1]
                    return attr.getAttributePercentageValue(attributeName).toString()
                }
            }
        }

        return "0.0"
    }
}
