/*
 * Returns true on every call, as a singleton no-argument function object.
 */
package org.pelreren.ersha.manager.data

internal object ConfigurationManagerSkillOptionsClosure2 : () -> Boolean {
    override fun invoke(): Boolean = true
}
