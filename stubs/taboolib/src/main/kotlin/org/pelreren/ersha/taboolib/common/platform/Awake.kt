// Stand-in for TabooLib's @Awake: functions of scanned objects run at a lifecycle step.
package org.pelreren.ersha.taboolib.common.platform

enum class LifeCycle {
    /** When the plug-in's classes are scanned (start of onLoad). */
    INIT,
    /** After the Plugin object's onLoad. */
    LOAD,
    /** After the Plugin object's onEnable. */
    ENABLE,
    /** On the first tick after enabling, after the Plugin object's onActive. */
    ACTIVE,
    /** Before the Plugin object's onDisable. */
    DISABLE
}

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Awake(val value: LifeCycle = LifeCycle.ENABLE)
