package org.pelreren.ersha.api.event.attribute

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.taboolib.platform.type.BukkitProxyEvent

/**
 * 发送属性信息事件
 */
class AttrAttributeMessageEvent(val entity: LivingEntity, var message: String, var cancel: Boolean) : BukkitProxyEvent()
