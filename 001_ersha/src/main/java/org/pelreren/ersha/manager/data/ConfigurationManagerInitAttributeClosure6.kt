/*
 * Reads attributeValue from the wrapped SubAttribute on each invoke, not once when constructed.
 */
package org.pelreren.ersha.manager.data

import org.pelreren.ersha.api.component.SubAttribute

internal class ConfigurationManagerInitAttributeClosure6(private val attribute: SubAttribute) : () -> Double {
    override fun invoke(): Double = attribute.attributeValue
}
