// Stand-in for TabooLib's LifeCycle: the steps of a plug-in's life that @Awake functions run at.
package org.pelreren.ersha.taboolib.common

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
