/*
 * Contract for a scheduled callback: setTime stores an absolute due time in epoch milliseconds, so
 * setTime(5) at 1000 ms stores 6000, and run calls func.
 */
package org.pelreren.ersha.dungeon.internal.manager.task

interface Task {

    var id: String

    var time: Long

    var sync: Boolean

    var func: () -> Unit

    fun action(func: () -> Unit): Task

    fun setTime(time: Int) {
        this.time = System.currentTimeMillis() + time * 1000
    }

    fun run() {
        func.invoke()
    }

}
