/*
 * Callback interface with one method, no arguments, no result.
 */
package org.pelreren.ersha.attribute.data.task

interface TaskFunction {

    fun invoke()

}
