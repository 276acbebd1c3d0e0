/*
 * Reads priority from the wrapped SubAttribute on each invoke, not once when constructed.
 */
package org.pelreren.ersha.manager.data

import org.pelreren.ersha.api.component.SubAttribute

internal class ConfigurationManagerInitAttributeClosure2(private val attribute: SubAttribute) : () -> Int {
    override fun invoke(): Int = attribute.priority
}
