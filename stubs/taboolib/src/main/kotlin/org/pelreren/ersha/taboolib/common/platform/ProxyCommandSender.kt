// Stand-in for TabooLib's platform-neutral command senders (console and players).
package org.pelreren.ersha.taboolib.common.platform

import java.util.UUID

abstract class ProxyCommandSender {

    /** The platform's own sender object (a Bukkit CommandSender). */
    abstract val origin: Any

    abstract val name: String

    abstract val isOp: Boolean

    abstract fun sendMessage(message: String)

    abstract fun hasPermission(permission: String): Boolean

    @Suppress("UNCHECKED_CAST")
    fun <T> cast(): T = origin as T

    /** The platform's sender as a [T], or null when it is not one. */
    inline fun <reified T> castSafely(): T? = origin as? T
}

abstract class ProxyPlayer : ProxyCommandSender() {

    abstract val uniqueId: UUID

    /** Whether the player is still on the server. */
    abstract fun isOnline(): Boolean
}
