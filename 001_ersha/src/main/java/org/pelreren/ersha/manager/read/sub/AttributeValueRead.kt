/*
 * Parses a min/max pair from a plain lore line by stripping tags and separators, then reading the
 * number on either side of the key.
 */
package org.pelreren.ersha.manager.read.sub

import org.pelreren.ersha.api.component.DescriptionRead

class AttributeValueRead : DescriptionRead(DescriptionRead.ReadPriority.BEFORE, DescriptionRead.AttributeReadType.VALUE, true) {

    override fun read(key: String, lore: String): Array<Number> {
        if (lore.contains(AttributePercentageRead.percentageReadMark)) return super.read(key, lore)
        // Drop level/mode tags and anything after a '/' before reading the value
        val newLore = if (lore.contains("[Lv.") || lore.contains("[Gm.")) lore.split("[")[0] else lore
        val split = if (newLore.contains("/")) newLore.split("/")[0] else newLore
        // For example, with key "Damage", the line "Damage: 10-20 [Lv.3]" becomes "Damage10-20"
        // and splits into ["", "10-20"], giving [10, 20]; the text before the key is used when
        // nothing follows it.
        val list = split.replace(Regex("""[:： ]"""), "").split(key)
        val attr = if (list[1].isNotEmpty()) list[1] else list[0]
        return if (attr.isNotEmpty()) {
            if (attr.contains("-")) {
                val split2 = attr.split("-")
                // An empty first part means the value starts with a minus sign, so "-5" fills both
                // slots with the whole value.
                if (split2[0].isEmpty()) {
                    return arrayOf(attr.getNumber().toDouble(), attr.getNumber().toDouble())
                }
                return arrayOf(split2[0].getNumber(), split2[1].getNumber())
            } else {
                return arrayOf(attr.getNumber(), attr.getNumber())
            }
        } else {
            arrayOf(0.0, 0.0)
        }
    }

}
