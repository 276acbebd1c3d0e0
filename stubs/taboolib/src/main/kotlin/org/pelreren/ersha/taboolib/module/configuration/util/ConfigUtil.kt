// Stand-in for TabooLib's configuration helpers: strings read with '&' colour codes applied.
package org.pelreren.ersha.taboolib.module.configuration.util

import org.pelreren.ersha.taboolib.module.chat.colored
import org.pelreren.ersha.taboolib.module.configuration.ConfigurationSection

fun ConfigurationSection.getStringColored(path: String): String? = getString(path)?.colored()

fun ConfigurationSection.getStringListColored(path: String): List<String> = getStringList(path).colored()
