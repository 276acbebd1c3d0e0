/*
 * Declares a single attribute with priority -1, maxValue 3.0 and type OTHER under key
 * exp_addition, adding no behaviour beyond SubAttribute's defaults.
 */
package org.pelreren.ersha.attribute.sub.other

import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType

@AutoRegister
class ExpAddition : SubAttribute(
    priority = -1,
    maxValue = 3.0,
    name = AttributeName.EXP_ADDITION.toDefaultName(),
    type = AttributeType.OTHER,
    key = "exp_addition"
)
