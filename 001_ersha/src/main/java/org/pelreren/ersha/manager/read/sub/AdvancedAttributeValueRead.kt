/*
 * Reads a two-slot value pair for a key from one lore line, using the configured
 * "attribute-read-format" patterns; lines carrying the percentage mark go to the base two-argument
 * read instead.
 */
package org.pelreren.ersha.manager.read.sub

import org.pelreren.ersha.api.component.DescriptionRead
import org.pelreren.ersha.attribute.data.AttributeSource
import org.pelreren.ersha.manager.read.convertSaveToData
import org.pelreren.ersha.manager.read.fromFormatOrNull
import org.pelreren.ersha.manager.read.regexes

class AdvancedAttributeValueRead : DescriptionRead(DescriptionRead.ReadPriority.BEFORE, DescriptionRead.AttributeReadType.VALUE, true) {

    override fun read(key: String, lore: String, source: AttributeSource): Array<Number> {
        if (lore.contains(AttributePercentageRead.percentageReadMark)) return super.read(key, lore)

        val content = lore.fromFormatOrNull(key, regexes("attribute-read-format"))
        // Both slots start at 0, so a line that no format matches returns [0, 0].
        val value = arrayOf<Number>(0, 0)
        content?.forEach {
            it.convertSaveToData(value)
        }

        return value
    }

}
