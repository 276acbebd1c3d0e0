/*
 * Returns one fixed bracketed tag string on every call, with no inputs.
 */
package org.pelreren.ersha.manager.data

internal object ConfigurationManagerMythicMobsSummonClosure2 : () -> String {
    override fun invoke(): String = "[召唤]"
}
