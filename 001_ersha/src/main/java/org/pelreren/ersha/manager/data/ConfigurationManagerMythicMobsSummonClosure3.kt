/*
 * Builds a new one-element ArrayList holding a fixed string on each call.
 */
package org.pelreren.ersha.manager.data

internal object ConfigurationManagerMythicMobsSummonClosure3 : () -> ArrayList<String> {
    override fun invoke(): ArrayList<String> = arrayListOf("物理伤害")
}
