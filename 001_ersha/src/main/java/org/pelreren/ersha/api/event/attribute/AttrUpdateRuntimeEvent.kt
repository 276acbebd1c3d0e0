package org.pelreren.ersha.api.event.attribute

import org.pelreren.ersha.api.event.impl.EventImpl
import org.pelreren.ersha.attribute.data.AttributeData

/**
 * 在实体更新属性时触发
 * @param attributeData 属性面板
 */
class AttrUpdateRuntimeEvent(val attributeData: AttributeData) : EventImpl<AttrUpdateRuntimeEvent>()
