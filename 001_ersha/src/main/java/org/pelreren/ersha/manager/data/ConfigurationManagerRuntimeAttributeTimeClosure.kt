/*
 * Returns the Long constant 5 on every call, with no inputs or state.
 */
package org.pelreren.ersha.manager.data

internal object ConfigurationManagerRuntimeAttributeTimeClosure : () -> Long {
    override fun invoke(): Long = 5L
}
