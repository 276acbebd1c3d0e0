/*
 * Returns the fixed placeholder text "%player_level%" on every call, with no inputs.
 */
package org.pelreren.ersha.manager.data

internal object ConfigurationManagerLevelLabelPlaceholderClosure : () -> String {
    override fun invoke(): String = "%player_level%"
}
