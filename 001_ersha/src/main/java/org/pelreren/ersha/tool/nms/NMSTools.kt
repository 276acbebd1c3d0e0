/*
 * Changes an arrow's speed through server internals found by reflection. The constructor resolves
 * CraftArrow, EntityArrow and CraftEntity for the running version string and caches their methods;
 * a lookup failure is caught and a language message is sent once, guarded by the shared
 * AttributePlus.tips flag. updateArrowSpeed then unwraps the arrow, reads its velocity and calls
 * shoot with that direction.
 */
package org.pelreren.ersha.tool.nms

import java.lang.reflect.Method
import org.bukkit.entity.Arrow
import org.bukkit.util.Vector
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.taboolib.common.platform.function.console
import org.pelreren.ersha.taboolib.module.lang.sendLang
import org.pelreren.ersha.taboolib.module.nms.MinecraftVersion

open class NMSTools : ShootArrow {

    private val version: String
    private var craftArrow: Class<*>? = null
    private var craftEntity: Class<*>? = null
    private var entityArrow: Class<*>? = null
    private var getHandle: Method? = null
    private var getBukkitEntity: Method? = null
    private var getVelocity: Method? = null
    private var shoot: Method? = null

    init {
        this.version = MinecraftVersion.minecraftVersion
        try {
            val doubleType = java.lang.Double.TYPE
            val floatType = java.lang.Float.TYPE
            craftArrow = Class.forName("org.bukkit.craftbukkit.$version.entity.CraftArrow")
            entityArrow = Class.forName("net.minecraft.server.$version.EntityArrow")
            craftEntity = Class.forName("org.bukkit.craftbukkit.$version.entity.CraftEntity")
            getHandle = craftArrow?.getDeclaredMethod("getHandle")
            getBukkitEntity = entityArrow?.getMethod("getBukkitEntity")
            getVelocity = craftEntity?.getDeclaredMethod("getVelocity")
            shoot = entityArrow?.getDeclaredMethod("shoot", doubleType, doubleType, doubleType, floatType, floatType)
            // shoot comes from getDeclaredMethod, so it is made accessible before reflective
            // invocation.
            shoot?.isAccessible = true
        } catch (e: Exception) {

            if (!AttributePlus.tips) {
                AttributePlus.tips = true
                console().sendLang("shoot_attribute")
            }
        }

    }

    override fun updateArrowSpeed(entity: Arrow, speed: Float, spread: Float) {
        // 通过 NMS 反射重新发射箭矢以修改速度
        if (MinecraftVersion.major <= 8) {
            val handle = getHandle?.invoke(craftArrow?.cast(entity))
            val bukkitEntity = getBukkitEntity?.invoke(handle)
            val vector = getVelocity?.invoke(bukkitEntity) as Vector
            val x = vector.x
            val y = vector.y
            val z = vector.z

            // The current velocity serves as the new direction; speed and spread are the last two
            // float arguments.
            shoot?.invoke(handle, x, y, z, speed, spread)
        }
    }
}
