/*
 * Groups two shield attributes, Block and Break, as nested classes of an empty holder; both share
 * priority -1, maxValue 5.0 and type OTHER, and override nothing.
 */
package org.pelreren.ersha.attribute.sub.other

import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType

class Shield {

    @AutoRegister
    class Block : SubAttribute(
        priority =  -1,
        maxValue = 5.0,
        name = AttributeName.SHIELD_BLOCK.toDefaultName(),
        type = AttributeType.OTHER,
        key = "shield_block"
    )

    /**
     * Key and AttributeName put break before shield, unlike Block's shield_block.
     */
    @AutoRegister
    class Break : SubAttribute(
        priority =  -1,
        maxValue = 5.0,
        name = AttributeName.BREAK_SHIELD.toDefaultName(),
        type = AttributeType.OTHER,
        key = "break_shield"
    )

}
