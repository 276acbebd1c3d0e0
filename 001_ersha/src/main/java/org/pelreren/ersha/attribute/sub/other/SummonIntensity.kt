/*
 * Declares one attribute with priority -1, maxValue 10.0 like the Accumulate pair, type OTHER and
 * key summon_intensity, with no overrides.
 */
package org.pelreren.ersha.attribute.sub.other

import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType

@AutoRegister
class SummonIntensity : SubAttribute(
    priority =  -1,
    maxValue = 10.0,
    name = AttributeName.SUMMON_INTENSITY.toDefaultName(),
    type = AttributeType.OTHER,
    key = "summon_intensity"
)
