/*
 * Contract for changing a launched arrow's speed and spread.
 */
package org.pelreren.ersha.tool.nms

import org.bukkit.entity.Arrow

/**
 * 不同服务器核心接口
 *
 */
interface ShootArrow {

    fun updateArrowSpeed(entity: Arrow, speed: Float, spread: Float)
}
