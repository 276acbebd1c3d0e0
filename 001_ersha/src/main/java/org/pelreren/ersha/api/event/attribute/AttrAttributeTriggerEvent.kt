/*
 * Two event types fired around an attribute trigger, one before and one after, each carrying the
 * sub-attribute, the trigger type and the attribute handle. Both extend EventImpl, so they can
 * fire themselves and use its toServerName conversion to read the handle's temporary values.
 */
package org.pelreren.ersha.api.event.attribute

import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.event.impl.EventImpl
import org.pelreren.ersha.attribute.AttributeHandle
import org.pelreren.ersha.attribute.enums.AttributeType

/**
 * 属性触发事件
 */
open class AttrAttributeTriggerEvent : EventImpl<AttrAttributeTriggerEvent>() {

    /**
     * 属性触发前
     * @param subAttribute 子属性
     * @param type 触发类型
     * @param attributeHandle 属性句柄
     */
    class Before(val subAttribute: SubAttribute, val type: AttributeType, val attributeHandle: AttributeHandle) : AttrAttributeTriggerEvent() {
        fun getAttributeValue(): Double {
            // The sub-attribute's name is turned into its server name and used as the key into the
            // handle's tempValue map. A missing key throws a NullPointerException through the !!.
            return attributeHandle.tempValue["${subAttribute.attributeName.toServerName()}"]!!.toDouble()
        }
    }

    /**
     * 属性触发后
     * @param subAttribute 子属性
     * @param type 触发类型
     * @param attributeHandle 属性句柄
     */
    class After(val subAttribute: SubAttribute, val type: AttributeType, val attributeHandle: AttributeHandle) : AttrAttributeTriggerEvent() {
        fun getAttributeValue(): Double {
            // This is the same lookup as in Before. It reads tempValue when called, so After
            // listeners see the value as it stands then.
            return attributeHandle.tempValue["${subAttribute.attributeName.toServerName()}"]!!.toDouble()
        }
    }

}
