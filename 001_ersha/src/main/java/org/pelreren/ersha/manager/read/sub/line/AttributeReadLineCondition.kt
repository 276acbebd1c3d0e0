/*
 * Decides whether a stat line applies to a living entity. Lines with "Lv." need the player's
 * experience level to reach the number, and lines with "Gm." need the named permission. Every
 * other line passes, as do entities that are not players.
 */
package org.pelreren.ersha.manager.read.sub.line

import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.EmbeddedCondition

@AutoRegister
class AttributeReadLineCondition: EmbeddedCondition()
{
    override fun condition(entity: LivingEntity?, text: String): Boolean
    {
        // A missing entity passes every line.
        if (entity == null)
        {
            return true
        }

        if (entity is Player)
        {
            // Spaces are stripped first, so "Lv. 10" becomes "Lv.10" and splits into type "Lv" and
            // value "10".
            val string = text.replace(" ", "")
            if (string.contains("Lv.") || string.contains("Gm."))
            {
                val type = string.split(".")[0]
                // Only the text between the first and second dot is kept, so "Gm.a.b" checks
                // permission "a".
                val value = string.split(".")[1]
                if (type == "Lv")
                {
                    // A level value with text after the number is read from its leading digits; a line without them passes.
                    val level = value.toIntOrNull() ?: value.takeWhile { it.isDigit() }.toIntOrNull() ?: return true
                    return (entity as Player).level >= level
                }
                else if (type == "Gm")
                {
                    return (entity as Player).hasPermission(value)
                }
            }
        }
        return true
    }

}
