// Stand-in for TabooLib's PlatformFactory: hands out the Bukkit implementations of the platform services.
package org.pelreren.ersha.taboolib.common.platform

import org.pelreren.ersha.taboolib.common.platform.service.PlatformAdapter
import org.pelreren.ersha.taboolib.common.platform.service.PlatformIO
import org.pelreren.ersha.taboolib.platform.BukkitAdapter
import org.pelreren.ersha.taboolib.platform.BukkitIO

object PlatformFactory {

    /**
     * Fixed to the Bukkit implementations here, where TabooLib registers its services at startup.
     */
    val services: Map<Class<*>, Any> = mapOf(
        PlatformAdapter::class.java to BukkitAdapter,
        PlatformIO::class.java to BukkitIO
    )

    inline fun <reified T> getService(): T {
        return services[T::class.java] as? T ?: error("No platform service ${T::class.java.simpleName}")
    }
}
