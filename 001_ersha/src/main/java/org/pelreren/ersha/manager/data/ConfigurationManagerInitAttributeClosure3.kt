/*
 * Reads combatPower from the wrapped SubAttribute on each invoke, not once when constructed.
 */
package org.pelreren.ersha.manager.data

import org.pelreren.ersha.api.component.SubAttribute

internal class ConfigurationManagerInitAttributeClosure3(private val attribute: SubAttribute) : () -> Double {
    override fun invoke(): Double = attribute.combatPower
}
