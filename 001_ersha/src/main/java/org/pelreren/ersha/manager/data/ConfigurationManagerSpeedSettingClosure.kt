/*
 * Returns the Double constant 2.0 on every call, with no inputs or state.
 */
package org.pelreren.ersha.manager.data

internal object ConfigurationManagerSpeedSettingClosure : () -> Double {
    override fun invoke(): Double = 2.0
}
