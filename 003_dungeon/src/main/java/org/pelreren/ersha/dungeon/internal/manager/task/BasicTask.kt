/*
 * Plain Task implementation whose action stores the callback and returns the same instance, so
 * setup calls can be chained.
 */
package org.pelreren.ersha.dungeon.internal.manager.task

class BasicTask : Task {

    override var id: String = "none"
    override var time: Long = 0
    override var sync: Boolean = true
    override lateinit var func: () -> Unit

    override fun action(func: () -> Unit): Task {
        this.func = func
        return this
    }

}
