/*
 * Returns the Long constant 10 on every call, with no inputs or state.
 */
package org.pelreren.ersha.manager.data

internal object ConfigurationManagerHealthRestoreTimeClosure : () -> Long {
    override fun invoke(): Long = 10L
}
