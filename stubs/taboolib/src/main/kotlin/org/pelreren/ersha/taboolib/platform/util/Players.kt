// Stand-in for TabooLib's Bukkit player helpers: online players and language texts for Bukkit senders.
package org.pelreren.ersha.taboolib.platform.util

import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.taboolib.common.platform.function.adaptCommandSender
import org.pelreren.ersha.taboolib.module.lang.asLangText as asLangTextProxy
import org.pelreren.ersha.taboolib.module.lang.asLangTextList as asLangTextListProxy
import org.pelreren.ersha.taboolib.module.lang.asLangTextOrNull as asLangTextOrNullProxy
import org.pelreren.ersha.taboolib.module.lang.sendLang as sendLangProxy

val onlinePlayers: List<Player>
    get() = Bukkit.getOnlinePlayers().toList()

/** Sends the language text [node] (with {0}... replaced by [args]) to this sender. */
fun CommandSender.sendLang(node: String, vararg args: Any) {
    adaptCommandSender(this).sendLangProxy(node, *args)
}

fun CommandSender.asLangText(node: String, vararg args: Any): String = adaptCommandSender(this).asLangTextProxy(node, *args)

fun CommandSender.asLangTextList(node: String, vararg args: Any): List<String> = adaptCommandSender(this).asLangTextListProxy(node, *args)

fun CommandSender.asLangTextOrNull(node: String, vararg args: Any): String? = adaptCommandSender(this).asLangTextOrNullProxy(node, *args)
