/*
 * Builds a new one-element ArrayList holding a fixed tag string on each call.
 */
package org.pelreren.ersha.manager.data

internal object ConfigurationManagerEntityAttributeOptionsClosure2 : () -> ArrayList<String> {
    override fun invoke(): ArrayList<String> = arrayListOf("[怪物]")
}
