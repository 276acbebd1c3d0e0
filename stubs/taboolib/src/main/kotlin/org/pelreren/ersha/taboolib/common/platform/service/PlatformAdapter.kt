// Stand-in for TabooLib's PlatformAdapter service: senders and online players of the platform.
package org.pelreren.ersha.taboolib.common.platform.service

import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.ProxyPlayer

interface PlatformAdapter {

    fun console(): ProxyCommandSender

    fun onlinePlayers(): List<ProxyPlayer>

    fun adaptPlayer(any: Any): ProxyPlayer

    fun adaptCommandSender(any: Any): ProxyCommandSender
}
