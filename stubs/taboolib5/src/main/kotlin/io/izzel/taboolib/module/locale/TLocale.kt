// Stand-in for TabooLib 5's TLocale (io.izzel.taboolib): sends a lang text through the TabooLib replacement.
package io.izzel.taboolib.module.locale

import org.bukkit.command.CommandSender
import org.pelreren.ersha.taboolib.common.platform.function.adaptCommandSender
import org.pelreren.ersha.taboolib.module.lang.sendLang

object TLocale {

    fun sendTo(sender: CommandSender, key: String, vararg args: Any) {
        adaptCommandSender(sender).sendLang(key, *args)
    }
}
