package org.pelreren.ersha.tool

import org.pelreren.ersha.AttributePlus

/**
 * eval always returns a Double, parsed from the engine result's text.
 */
object CalculatorHandler {

    /**
     * The value of an arithmetic formula such as "10*(5-2)/100".
     */
    fun eval(formula: String): Number = AttributePlus.engine.eval(formula).toString().toDouble()
}
