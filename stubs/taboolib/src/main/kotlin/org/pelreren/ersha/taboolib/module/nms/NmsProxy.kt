// Stand-in for TabooLib's NMS proxies: the implementation for this server version, chosen by class name.
package org.pelreren.ersha.taboolib.module.nms

import org.pelreren.ersha.taboolib.platform.BukkitPlugin
import org.pelreren.ersha.taboolib.platform.PluginRuntime

/**
 * An instance of the plug-in's class [className] (a Kotlin object, or made with its no-argument
 * constructor), used as a [T].
 */
inline fun <reified T> nmsProxy(className: String): T {
    return nmsProxyOf(className, T::class.java)
}

@PublishedApi
internal fun <T> nmsProxyOf(className: String, type: Class<T>): T {
    // The class is loaded as it stands, without the per-version remapping of NMS references that
    // TabooLib's proxies apply.
    val cls = Class.forName(className, true, BukkitPlugin::class.java.classLoader)
    val instance = PluginRuntime.objectInstance(cls) ?: cls.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
    return type.cast(instance)
}
