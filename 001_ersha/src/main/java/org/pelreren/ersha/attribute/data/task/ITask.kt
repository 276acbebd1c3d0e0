/*
 * Contract for a timed task tied to one living entity.
 */
package org.pelreren.ersha.attribute.data.task

import org.bukkit.entity.LivingEntity

interface ITask {

    var time: Long
    val millis: Long

    var skipFilter: Boolean
    var entity: LivingEntity

    fun run()

}
