/*
 * Declares two attribute types, Addition and Disturb, nested in an otherwise empty holder class;
 * each only passes constant settings to SubAttribute and overrides nothing.
 */
package org.pelreren.ersha.attribute.sub.other

import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType

class Accumulate {
    /**
     * Same priority, cap and OTHER type as Disturb; only the name and key differ.
     */
    @AutoRegister
    class Addition : SubAttribute(
        priority = -1,
        maxValue = 10.0,
        name = AttributeName.ACCUMULATE_ADDITION.toDefaultName(),
        type = AttributeType.OTHER,
        key = "accumulate_addition"
    )

    @AutoRegister
    class Disturb : SubAttribute(
        priority = -1,
        maxValue = 10.0,
        name = AttributeName.ACCUMULATE_DISTURB.toDefaultName(),
        type = AttributeType.OTHER,
        key = "accumulate_disturb"
    )
}
