/*
 * Groups three attributes, Through, Speed and Spread, nested in an empty holder class. All three
 * pass the same priority, cap and type, so only name and key tell them apart, and none overrides
 * SubAttribute behaviour.
 */
package org.pelreren.ersha.attribute.sub.other

import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType

class Shoot {

    /**
     * Keys follow the shoot_ prefix of the matching AttributeName entries.
     */
    @AutoRegister
    class Through : SubAttribute(
        priority = -1,
        maxValue = 5.0,
        name = AttributeName.SHOOT_THROUGH.toDefaultName(),
        type = AttributeType.OTHER,
        key = "shoot_through"
    )

    @AutoRegister
    class Speed : SubAttribute(
        priority = -1,
        maxValue = 5.0,
        name = AttributeName.SHOOT_SPEED.toDefaultName(),
        type = AttributeType.OTHER,
        key = "shoot_speed"
    )

    @AutoRegister
    class Spread : SubAttribute(
        priority = -1,
        maxValue = 5.0,
        name = AttributeName.SHOOT_SPREAD.toDefaultName(),
        type = AttributeType.OTHER,
        key = "shoot_spread"
    )

}
