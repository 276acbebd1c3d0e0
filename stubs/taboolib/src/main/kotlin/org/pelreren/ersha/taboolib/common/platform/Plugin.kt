// Stand-in for TabooLib's Plugin base class: the plug-in's `object` extends it and gets the lifecycle calls.
package org.pelreren.ersha.taboolib.common.platform

abstract class Plugin {

    open fun onLoad() {}

    open fun onEnable() {}

    /** Called on the first server tick after the plug-in was enabled. */
    open fun onActive() {}

    open fun onDisable() {}
}
