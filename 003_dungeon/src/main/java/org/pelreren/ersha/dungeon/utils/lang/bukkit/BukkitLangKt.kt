/*
 * Language lookups for command senders that accept dotted nodes, turning dots into hyphens first.
 */
package org.pelreren.ersha.dungeon.utils.lang.bukkit

import org.bukkit.command.CommandSender
import org.pelreren.ersha.dungeon.taboolib.platform.util.asLangText
import org.pelreren.ersha.dungeon.taboolib.platform.util.asLangTextList
import org.pelreren.ersha.dungeon.taboolib.platform.util.asLangTextOrNull
import org.pelreren.ersha.dungeon.taboolib.platform.util.sendLang

/**
 * The explicit imports outrank these same-package functions, so the inner call reaches the library
 * rather than recursing; e.g. "join.fail" becomes "join-fail".
 */
fun CommandSender.asLangTextList(node: String, vararg args: Any): List<String> = asLangTextList(node.replace(".", "-"), *args)

fun CommandSender.asLangTextOrNull(node: String, vararg args: Any): String? = asLangTextOrNull(node.replace(".", "-"), *args)

fun CommandSender.sendLang(node: String, vararg args: Any) = sendLang(node.replace(".", "-"), *args)

fun CommandSender.asLangText(node: String, vararg args: Any): String = asLangText(node.replace(".", "-"), *args)
