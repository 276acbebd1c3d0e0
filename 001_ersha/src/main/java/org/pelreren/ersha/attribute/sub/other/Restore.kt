/*
 * Declares restore, a passive OTHER attribute, and RestoreRatio, an UPDATE attribute whose run
 * turns a percentage of the entity's max health into extra restore on that entity's attribute
 * data.
 */
package org.pelreren.ersha.attribute.sub.other

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.data.AttributeSource
import org.pelreren.ersha.attribute.enums.AttributeType

@AutoRegister
class Restore : SubAttribute(
    priority = -1,
    maxValue = 2.5,
    name = AttributeName.RESTORE.toDefaultName(),
    type = AttributeType.OTHER,
    key = "restore"
) {

    @AutoRegister
    class RestoreRatio : SubAttribute(
        priority = 53,
        maxValue = 2.5,
        name = AttributeName.RESTORE_RATIO.toDefaultName(),
        type = AttributeType.UPDATE,
        key = "restore_ratio"
    ) {

        override fun run(entity: LivingEntity): Boolean {
            val data = getData(entity)
            val value = getRandomValue(entity).toDouble()

            // The rolled value is a percentage: max health 200 with value 5 gives 10.
            val addition = entity.maxHealth * value / 100
            val attributeValue = AttributeSource(
                hashMapOf(
                    AttributeName.RESTORE.toServerName() to arrayOf<Number>(addition, addition)
                )
            )
            data.operationAttribute(attributeValue, AttributeSource.OperationType.ADD)

            return true
        }

    }

}
