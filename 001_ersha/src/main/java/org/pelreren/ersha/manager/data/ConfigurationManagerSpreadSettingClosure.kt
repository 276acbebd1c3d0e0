/*
 * Returns the Double constant 3.0 on every call, with no inputs or state.
 */
package org.pelreren.ersha.manager.data

internal object ConfigurationManagerSpreadSettingClosure : () -> Double {
    override fun invoke(): Double = 3.0
}
