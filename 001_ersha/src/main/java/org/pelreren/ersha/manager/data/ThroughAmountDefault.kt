/*
 * Singleton function object returning the constant Int 3 whenever it is invoked.
 */
package org.pelreren.ersha.manager.data

internal object ThroughAmountDefault : () -> Int {
    override fun invoke(): Int {
        return 3
    }
}
