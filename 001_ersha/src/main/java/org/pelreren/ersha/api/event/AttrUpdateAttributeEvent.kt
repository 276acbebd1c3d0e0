/*
 * Groups two open event types, Before and After, each holding the AttributeData being updated.
 */
package org.pelreren.ersha.api.event

import org.pelreren.ersha.api.event.impl.EventImpl
import org.pelreren.ersha.attribute.data.AttributeData

open class AttrUpdateAttributeEvent {
    open class Before(val attributeData: AttributeData) : EventImpl<Before>()
    open class After(val attributeData: AttributeData) : EventImpl<After>()
}
