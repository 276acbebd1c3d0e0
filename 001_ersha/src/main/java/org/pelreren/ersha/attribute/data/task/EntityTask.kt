/*
 * Base for timed tasks bound to one living entity. runTask stamps the start time, binds the entity
 * and filter flag, then registers under "id#uuid".
 */
package org.pelreren.ersha.attribute.data.task

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.AttributePlus

abstract class EntityTask(override val millis: Long) : ITask {

    override var time = 0L

    override lateinit var entity: LivingEntity

    override var skipFilter = false

    fun runTask(id: String, entity: LivingEntity, skipFilter: Boolean? = false) {
        this.time = System.currentTimeMillis()
        this.entity = entity
        // A null argument counts as false.
        this.skipFilter = skipFilter ?: false
        AttributePlus.taskManager.addTask("$id#${entity.uniqueId}", this)
    }

}
