package org.pelreren.ersha.dungeon.common.api.annotation

/**
 * Marks a Bukkit Listener that ComponentManager.autoRegister registers by itself, under the same
 * dependPlugin / softDependPlugin rule as AutoRegister.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class AutoRegisterListener(
    val dependPlugin: Array<String> = [],
    val softDependPlugin: Array<String> = []
)
