/*
 * Serves PlaceholderAPI placeholders under the identifier "ap", formatting a player's attribute
 * values from AttributeAPI to two decimals.
 */
package org.pelreren.ersha.hook

import me.clip.placeholderapi.expansion.PlaceholderExpansion
import org.bukkit.entity.Player
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.attribute.fromPlaceholderGetName
import org.pelreren.ersha.attribute.sub.other.Health

class HookPlaceholderAPI : PlaceholderExpansion() {
    override fun getIdentifier(): String {
        return "ap"
    }

    override fun getAuthor(): String {
        return "Quenby"
    }

    override fun getVersion(): String {
        return "1.0.0"
    }

    override fun getName(): String {
        return "AttributePlus"
    }

    override fun onPlaceholderRequest(player: Player, params: String): String {
        val data = AttributeAPI.getAttrData(player)
        if (params.equals("combatPower", ignoreCase = true)) {
            // Combat power is the last entry of the attribute value, or 0.0 when none exists.
            val power = data.variable?.getAttributeValue(params)?.last()?.toDouble() ?: 0.0
            return "%.2f".format(power)
        } else {
            // Format: <attribute>[#|:<min|max|random>]
            val key = if (params.contains("#")) params.split("#") else params.split(":")
            val attr = key[0].fromPlaceholderGetName()
            // Values from data.variable take priority; otherwise the attribute named by the
            // converted key is used.
            var value = data.variable?.getAttributeValue(key[0]) ?: data.getAttributeValue(attr)
            // Only the exact key "health" gets the default health added to both bounds.
            if (key[0] == "health") {
                value[0] = value[0].toDouble() + Health.defaultHealth
                value[1] = value[1].toDouble() + Health.defaultHealth
            }
            val min = "%.2f".format(value[0])
            val max = "%.2f".format(value[1])
            if (key.size > 1) {
                when (key[1]) {
                    "min" -> return min
                    "max" -> return max
                    "random" -> return "%.2f".format(data.getRandomValue(attr))
                }
            }
            // Also reached when the suffix is not min, max or random, e.g. "10.00-20.00".
            return "$min-$max"
        }
    }
}
