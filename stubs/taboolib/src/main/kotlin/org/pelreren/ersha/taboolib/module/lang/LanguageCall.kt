// Stand-in for TabooLib's language module: the sendLang(sender, node) call form the plug-in also uses.
package org.pelreren.ersha.taboolib.module.lang

import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender

/** Same as `sender.sendLang(node, args)`. */
fun sendLang(sender: ProxyCommandSender, node: String, vararg args: Any) = sender.sendLang(node, *args)
