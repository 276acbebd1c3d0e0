/*
 * Contract for a lore reader that registers and unregisters itself. It exposes a read priority, an
 * attribute read type and two flags. It turns a lore line into an array of numbers for a key, and
 * decides whether a lore line's condition holds for a possibly null entity.
 */
package org.pelreren.ersha.manager.read

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.api.component.DescriptionComponent
import org.pelreren.ersha.api.component.DescriptionRead
import org.pelreren.ersha.attribute.data.AttributeSource

interface ReadComponent : DescriptionComponent {

    val priority: DescriptionRead.ReadPriority

    val type: DescriptionRead.AttributeReadType

    val filterColor: Boolean

    val operator: Boolean

    fun read(key: String, lore: String): Array<Number>

    /**
     * Each read and condition method has a second abstract form that also takes an
     * `AttributeSource`, so every implementation must supply both.
     */
    fun read(key: String, lore: String, source: AttributeSource): Array<Number>

    fun condition(entity: LivingEntity?, lore: String): Boolean

    fun condition(entity: LivingEntity?, lore: String, source: AttributeSource): Boolean

    override fun register()

    override fun unregister()

}
