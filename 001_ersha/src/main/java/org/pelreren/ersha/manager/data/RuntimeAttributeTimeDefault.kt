/*
 * Singleton function object that returns the constant Long 5 on every call.
 */
package org.pelreren.ersha.manager.data

internal object RuntimeAttributeTimeDefault : () -> Long {
    override fun invoke(): Long {
        return 5
    }
}
