// Stand-in for TabooLib's message levels: a message with {0}-style arguments sent at a level.
package org.pelreren.ersha.taboolib.module.lang

import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender

enum class Level {
    INFO
}

/** Sends [message] with {0}, {1}... replaced by [args]; every level is sent as plain text. */
fun ProxyCommandSender.sendMessage(level: Level, message: String, vararg args: Any) {
    var text = message
    args.forEachIndexed { index, arg -> text = text.replace("{$index}", arg.toString()) }
    sendMessage(text)
}
