// Stand-in for TabooLib's platform-neutral command senders (console and players).
package org.pelreren.ersha.taboolib.common.platform

interface ProxyCommandSender {

    /** The platform's own sender object (a Bukkit CommandSender). */
    val origin: Any

    val name: String

    fun sendMessage(message: String)

    fun hasPermission(permission: String): Boolean

    @Suppress("UNCHECKED_CAST")
    fun <T> cast(): T = origin as T
}

interface ProxyPlayer : ProxyCommandSender
