/*
 * Gates an item's lore line on a custom condition group. When the line matches a group and the
 * holder is a player, the values pulled from the line by the group's formats become placeholders,
 * along with the item name. The group's own condition then decides whether the line passes. Every
 * other case lets the line pass.
 */
package org.pelreren.ersha.manager.read.sub.condition

import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.DescriptionRead
import org.pelreren.ersha.attribute.data.AttributeSource
import org.pelreren.ersha.manager.read.fromFormatOrNull
import org.pelreren.ersha.manager.read.getItemName
import org.pelreren.ersha.manager.read.convertToData

@AutoRegister
class CustomConditionComponent :
    DescriptionRead(DescriptionRead.ReadPriority.BEFORE, DescriptionRead.AttributeReadType.BOOLEAN, true) {
    override fun condition(entity: LivingEntity?, lore: String, source: AttributeSource): Boolean {
        val group = AttributePlus.readManager.getCustomGroup(lore)
        // Non-players and lines with no matching group or no format match all fall through to the
        // final true.
        if (group != null && entity is Player) {
            val values = lore.fromFormatOrNull(group.key, group.formats)
            if (values != null) {
                val formats = HashMap<String, String>().apply {
                    put("{item_name}", source.itemStack.getItemName())
                }
                // Each extracted value exposes its raw text plus its min/max bounds as placeholders
                for ((index, value) in values.withIndex()) {
                    value.convertToData().let {
                        val min = it.first().toDouble()
                        val max = it.last().toDouble()
                        formats["{value_$index}"] = value
                        formats["{value_min_$index}"] = min.toString()
                        // If convertToData yields the single number 5, min and max are both 5.0,
                        // so the max placeholder reads none.
                        formats["{value_max_$index}"] = if (max <= min) "none" else max.toString()
                    }
                }
                // Map entries become key/value pairs spread as varargs, so the pairs arrive in
                // HashMap order rather than index order.
                return group.condition(entity, *formats.toList().toTypedArray())
            }
        }
        return true
    }
}
