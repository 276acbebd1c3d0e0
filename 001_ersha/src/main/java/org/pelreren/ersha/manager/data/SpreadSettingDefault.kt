/*
 * Singleton function object returning the constant Double 3.0 on every invocation.
 */
package org.pelreren.ersha.manager.data

internal object SpreadSettingDefault : () -> Double {
    override fun invoke(): Double {
        return 3.0
    }
}
