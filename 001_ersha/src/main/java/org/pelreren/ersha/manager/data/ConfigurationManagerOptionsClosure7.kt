/*
 * Returns false on every call, as a singleton no-argument function object.
 */
package org.pelreren.ersha.manager.data

internal object ConfigurationManagerOptionsClosure7 : () -> Boolean {
    override fun invoke(): Boolean = false
}
