/*
 * Reads hologramText from the wrapped SubAttribute on each invoke, not once when constructed.
 */
package org.pelreren.ersha.manager.data

import org.pelreren.ersha.api.component.SubAttribute

internal class ConfigurationManagerInitAttributeClosure5(private val attribute: SubAttribute) : () -> String {
    override fun invoke(): String = attribute.hologramText
}
