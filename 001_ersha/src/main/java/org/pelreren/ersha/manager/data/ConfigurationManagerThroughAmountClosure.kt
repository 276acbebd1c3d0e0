/*
 * Returns the Int constant 3 on every call, with no inputs or state.
 */
package org.pelreren.ersha.manager.data

internal object ConfigurationManagerThroughAmountClosure : () -> Int {
    override fun invoke(): Int = 3
}
