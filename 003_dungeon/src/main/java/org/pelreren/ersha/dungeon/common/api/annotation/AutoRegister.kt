package org.pelreren.ersha.dungeon.common.api.annotation

/**
 * Marks a DungeonComponent that ComponentManager.autoRegister creates and registers by itself.
 * Every plugin of dependPlugin must be enabled; without dependPlugin, one of softDependPlugin is
 * enough. registerMessage is passed on to DungeonComponent.register.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class AutoRegister(
    val registerMessage: Boolean = true,
    val dependPlugin: Array<String> = [],
    val softDependPlugin: Array<String> = []
)
