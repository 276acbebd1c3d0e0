/*
 * Base event class that fires itself through the proxy event and gives subclasses a lookup of
 * server attribute names.
 */
package org.pelreren.ersha.api.event.impl

import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.taboolib.platform.type.BukkitProxyEvent

/**
 * 方便你去迅速的构造事件类
 */
open class EventImpl<T : EventImpl<T>> : BukkitProxyEvent() {

    /**
     * 触发事件
     */
    fun callEvent(): EventImpl<T> {
        super.call()
        return this
    }

    /**
     * 转换为服务器属性名
     */
    fun String.toServerName(): String {
        // Throws a NullPointerException when the API returns no server name.
        return AttributeAPI.getServerAttributeName(this)!!
    }

}
