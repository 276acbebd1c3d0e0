// Stand-in for TabooLib's adapter functions: console, players and senders of the platform.
package org.pelreren.ersha.taboolib.common.platform.function

import org.pelreren.ersha.taboolib.common.platform.PlatformFactory
import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.taboolib.common.platform.service.PlatformAdapter

fun console(): ProxyCommandSender = PlatformFactory.getService<PlatformAdapter>().console()

fun onlinePlayers(): List<ProxyPlayer> = PlatformFactory.getService<PlatformAdapter>().onlinePlayers()

fun adaptPlayer(any: Any): ProxyPlayer = PlatformFactory.getService<PlatformAdapter>().adaptPlayer(any)

fun adaptCommandSender(any: Any): ProxyCommandSender = PlatformFactory.getService<PlatformAdapter>().adaptCommandSender(any)

/** The online player with this name (exact match first, then ignoring case), or null. */
fun getProxyPlayer(name: String): ProxyPlayer? {
    val players = onlinePlayers()
    return players.firstOrNull { it.name == name } ?: players.firstOrNull { it.name.equals(name, true) }
}
