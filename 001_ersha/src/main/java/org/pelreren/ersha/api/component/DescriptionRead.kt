/*
 * Base for readers that each parse one kind of attribute text from lore. The constructor fixes the
 * reader's priority, type, colour-filter and operator flags. The overloads of read and condition
 * that take an AttributeSource just call the two-argument forms, so a subclass only needs to
 * override those. Registering or unregistering goes through AttributePlus.readManager and logs the
 * key or the class's simple name to the console.
 */
package org.pelreren.ersha.api.component

import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.attribute.data.AttributeSource
import org.pelreren.ersha.manager.read.ReadComponent
import org.pelreren.ersha.taboolib.common.platform.PlatformFactory
import org.pelreren.ersha.taboolib.common.platform.service.PlatformAdapter
import org.pelreren.ersha.taboolib.module.lang.sendLang

/**
 * AttributePlus
 * org.pelreren.ersha.api.component
 *
 * 一个 DescriptionRead 负责一种属性字符串的阅读
 */

abstract class DescriptionRead @JvmOverloads constructor(
    override val priority: ReadPriority,
    override val type: AttributeReadType,
    override val filterColor: Boolean,
    override val operator: Boolean = true
) : ReadComponent, DescriptionComponent {

    /**
     * Returns two zeros unless a subclass overrides it.
     */
    override fun read(key: String, lore: String): Array<Number> {
        return arrayOf<Number>(0, 0)
    }

    override fun read(key: String, lore: String, source: AttributeSource): Array<Number> {
        return read(key, lore)
    }

    // 判断 lore 是否包含可用判断条件，并判断[等级]或[权限]是否满足条件，不包含可用条件或满足条件的返回true，不满足条件的返回false
    override fun condition(entity: LivingEntity?, lore: String): Boolean {
        // Entities that are not players, and lore with neither tag, always pass. Example: lore
        // "[Lv.10] 攻击 5" for a player at level 9 gives condition "Lv.10" and param "10", so the
        // result is false.
        if (entity is Player && (lore.contains("[Lv.") || lore.contains("[Gm."))) {
            // Only the first "[Lv." or "[Gm." tag is examined, so a second such tag is
            // ignored.
            val lvIndex = lore.indexOf("[Lv.")
            val gmIndex = lore.indexOf("[Gm.")
            // indexOf gives -1 for a missing tag, so the other index is used. When both tags
            // exist, the earlier one wins.
            val start = if (lvIndex < 0) gmIndex else if (gmIndex < 0) lvIndex else minOf(lvIndex, gmIndex)
            // Dropping the '[' leaves text such as "Lv.10]...", which is cut at the first ']' and
            // then split on '.' into type and param.
            val split = lore.substring(start + 1)
            val condition = split.split("]")[0]
            val type = condition.split(".")[0]
            val param = condition.split(".")[1]
            // 根据参数中的等级需求判断
            if (type == "Lv") {
                val lv = entity.level
                return lv >= param.toInt()
            } else if (type == "Gm") {
                return entity.hasPermission(param)
            }
        }
        return true
    }

    override fun condition(entity: LivingEntity?, lore: String, source: AttributeSource): Boolean {
        return condition(entity, lore)
    }

    override fun register(key: String) {
        AttributePlus.readManager.register(this, key)
        PlatformFactory.getService<PlatformAdapter>().console().sendLang("read_register", key)
    }

    override fun unregister(key: String) {
        AttributePlus.readManager.unregister(this, key)
        PlatformFactory.getService<PlatformAdapter>().console().sendLang("read_unregister", key)
    }

    override fun register() {
        AttributePlus.readManager.register(this)
        // With no key given, the class's simple name is the logged argument.
        PlatformFactory.getService<PlatformAdapter>().console().sendLang("read_register", this::class.java.simpleName)
    }

    override fun unregister() {
        AttributePlus.readManager.unregister(this)
        PlatformFactory.getService<PlatformAdapter>().console().sendLang("read_unregister", this::class.java.simpleName)
    }

    // 阅读器优先级
    enum class ReadPriority {
        BEFORE, AFTER
    }

    // 阅读器类型，作用于属性数值；或作用于布尔值；或作用于运行时
    enum class AttributeReadType {
        VALUE, BOOLEAN, RUNTIME
    }

    @Deprecated(message = "性能较差,请使用 ReadFunction#convertToData() 方法")
    fun String.getNumber(): Number {
        // Keeps only digits, '.' and '-', so "伤害: 5-10" becomes "5-10".
        val s = this.replace("[^0-9.-]".toRegex(), "")
        if (s.isEmpty()) {
            return 0
        }
        var split: String
        // With a dash, "5-10" yields its second part, 10.0. For "-5" the first part is empty, so
        // the sign is put back and the result is -5.0.
        if (s.contains("-")) {
            // 如果取出的字符串含有数值连接符号"-", 则判断"-"是数值连接符号还是负号，正数可以直接取，负数第一个必然是空字符串
            val s1 = s.split("-")[0]
            // 生成负数，可能已经丢失正负号，因此重新补充负号
            split = if (s1.isEmpty()) "-" + s.split("-")[1] else s.split("-")[1]
        } else {
            split = s
        }
        return split.toDouble()
    }

}
