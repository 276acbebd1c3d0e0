// Stand-in for TabooLib's adapter functions: console, players and senders of the platform.
package org.pelreren.ersha.taboolib.common.platform.function

import java.util.UUID
import org.pelreren.ersha.taboolib.common.platform.PlatformFactory
import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.taboolib.common.platform.service.PlatformAdapter

fun console(): ProxyCommandSender = PlatformFactory.getService<PlatformAdapter>().console()

fun onlinePlayers(): List<ProxyPlayer> = PlatformFactory.getService<PlatformAdapter>().onlinePlayers()

fun adaptPlayer(any: Any): ProxyPlayer = PlatformFactory.getService<PlatformAdapter>().adaptPlayer(any)

fun adaptCommandSender(any: Any): ProxyCommandSender = PlatformFactory.getService<PlatformAdapter>().adaptCommandSender(any)

/** This sender (a player, the console or another entity) as a platform-neutral sender. */
@JvmName("adaptCommandSenderOf")
fun Any.adaptCommandSender(): ProxyCommandSender = adaptCommandSender(this)

/** The online player with this name (exact match first, then ignoring case), or null. */
fun getProxyPlayer(name: String): ProxyPlayer? {
    val players = onlinePlayers()
    return players.firstOrNull { it.name == name } ?: players.firstOrNull { it.name.equals(name, true) }
}

/** The online player with this unique id, or null. */
fun getProxyPlayer(uniqueId: UUID): ProxyPlayer? = onlinePlayers().firstOrNull { it.uniqueId == uniqueId }

/** The online player with this unique id, or null. */
@JvmName("getProxyPlayerOf")
fun UUID.getProxyPlayer(): ProxyPlayer? = getProxyPlayer(this)
