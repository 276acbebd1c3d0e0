// Stand-in for TabooLib's Bukkit player helpers: online players and language texts for Bukkit senders.
package org.pelreren.ersha.taboolib.platform.util

import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.taboolib.common.platform.function.adaptCommandSender
import org.pelreren.ersha.taboolib.module.lang.sendLang as sendLangProxy

val onlinePlayers: List<Player>
    get() = Bukkit.getOnlinePlayers().toList()

/** Sends the language text [node] (with {0}... replaced by [args]) to this sender. */
fun CommandSender.sendLang(node: String, vararg args: Any) {
    adaptCommandSender(this).sendLangProxy(node, *args)
}
