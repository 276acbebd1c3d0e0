/*
 * Singleton function object returning the constant Double 2.0 on every invocation.
 */
package org.pelreren.ersha.manager.data

internal object SpeedSettingDefault : () -> Double {
    override fun invoke(): Double {
        return 2.0
    }
}
