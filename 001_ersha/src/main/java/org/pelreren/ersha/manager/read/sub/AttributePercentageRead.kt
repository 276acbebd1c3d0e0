/*
 * Handles percentage lines at AFTER priority by adding the number before the mark directly onto
 * the source's attribute, while always returning a zero pair. The mark text is loaded lazily from
 * settings and is also checked by the value readers.
 */
package org.pelreren.ersha.manager.read.sub

import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.DescriptionRead
import org.pelreren.ersha.attribute.data.AttributeSource
import org.pelreren.ersha.manager.read.convertToData
import org.pelreren.ersha.tool.Tools

@AutoRegister
class AttributePercentageRead : DescriptionRead(DescriptionRead.ReadPriority.AFTER, DescriptionRead.AttributeReadType.RUNTIME, true) {

    override fun read(key: String, lore: String, source: AttributeSource): Array<Number> {
        if (lore.contains(percentageReadMark)) {
            // Only the text before the first mark is parsed; for example, "Crit 5(%)" leaves "Crit
            // 5".
            val content = lore.split(percentageReadMark)[0]
            val value = content.convertToData().first()
            source.increaseAttribute(key, value.toDouble())
        }
        return arrayOf(0.0, 0.0)
    }

    companion object {
        val percentageReadMark by lazy {
            Tools.Tool.getData<String>(AttributePlus.instance.attribute, "setting.percentageReadMark") { "(%)" }
        }
    }

}
