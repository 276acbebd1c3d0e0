/*
 * Builds a new empty mutable list per call, so callers never share one instance.
 */
package org.pelreren.ersha.manager.data

internal object ConfigurationManagerSkillProhibitAttributeClosure : () -> List<String> {
    override fun invoke(): List<String> = mutableListOf()
}
