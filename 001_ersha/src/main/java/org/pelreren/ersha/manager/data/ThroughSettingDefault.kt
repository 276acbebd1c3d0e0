/*
 * Singleton function object whose every call returns false, usable as a () -> Boolean.
 */
package org.pelreren.ersha.manager.data

internal object ThroughSettingDefault : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }
}
