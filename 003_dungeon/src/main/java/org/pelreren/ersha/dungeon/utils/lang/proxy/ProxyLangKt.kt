/*
 * Same dotted-node language wrappers for proxy-side command senders, using the
 * platform-independent language module.
 */
package org.pelreren.ersha.dungeon.utils.lang.proxy

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.module.lang.asLangText
import org.pelreren.ersha.dungeon.taboolib.module.lang.asLangTextList
import org.pelreren.ersha.dungeon.taboolib.module.lang.asLangTextOrNull
import org.pelreren.ersha.dungeon.taboolib.module.lang.sendLang

/**
 * Explicit imports win over same-package names, so this calls the imported function; "a.b.c" is
 * looked up as "a-b-c".
 */
fun ProxyCommandSender.asLangTextList(node: String, vararg args: Any): List<String> = asLangTextList(node.replace(".", "-"), *args)

fun ProxyCommandSender.asLangTextOrNull(node: String, vararg args: Any): String? = asLangTextOrNull(node.replace(".", "-"), *args)

/**
 * Sends the translated message rather than returning it.
 */
fun ProxyCommandSender.sendLang(node: String, vararg args: Any) = sendLang(node.replace(".", "-"), *args)

fun ProxyCommandSender.asLangText(node: String, vararg args: Any): String = asLangText(node.replace(".", "-"), *args)
