// Stand-in for TabooLib's language module: texts of `lang/zh_CN.yml` with {0}-style arguments.
package org.pelreren.ersha.taboolib.module.lang

import java.io.File
import java.io.InputStreamReader
import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.module.chat.colored
import org.pelreren.ersha.taboolib.module.configuration.Configuration
import org.pelreren.ersha.taboolib.platform.BukkitPlugin

object Language {

    /**
     * Every sender gets this one locale, where TabooLib picks the language file by the player's
     * client language.
     */
    const val LOCALE = "zh_CN"

    @Volatile
    private var loaded: Pair<BukkitPlugin, Map<String, Any?>>? = null

    /**
     * The texts of `lang/zh_CN.yml`: the data-folder copy (released from the plug-in's jar the first time),
     * with the jar's texts for nodes the copy lacks. Read once per plug-in instance (a server started again in
     * the same JVM makes a new one).
     */
    private val texts: Map<String, Any?>
        get() {
            val plugin = BukkitPlugin.getInstance()
            loaded?.let { if (it.first === plugin) return it.second }
            synchronized(this) {
                loaded?.let { if (it.first === plugin) return it.second }
                val texts = load(plugin)
                loaded = plugin to texts
                return texts
            }
        }

    private fun load(plugin: BukkitPlugin): Map<String, Any?> {
        val name = "lang/$LOCALE.yml"
        val texts = HashMap<String, Any?>()
        plugin.getResource(name)?.use { stream ->
            val jar = Configuration.loadFromString(InputStreamReader(stream, Charsets.UTF_8).readText())
            jar.getKeys(true).forEach { texts[it] = jar[it] }
        }
        val file = File(plugin.dataFolder, name)
        if (!file.exists() && texts.isNotEmpty()) plugin.saveResource(name, false)
        if (file.exists()) {
            val local = Configuration.loadFromFile(file)
            local.getKeys(true).forEach { texts[it] = local[it] }
        }
        return texts
    }

    /** The lines of [node] with {0}, {1}... replaced by [args]; null when the node is missing. */
    fun lines(node: String, args: Array<out Any?>): List<String>? {
        val lines = when (val value = texts[node]) {
            null -> return null
            is List<*> -> value.map { it.toString() }
            else -> listOf(value.toString())
        }
        return lines.map { line ->
            var text = line
            args.forEachIndexed { index, arg -> text = text.replace("{$index}", arg.toString()) }
            text.colored()
        }
    }

    fun missing(node: String): String = "{$node}"
}

fun ProxyCommandSender.sendLang(node: String, vararg args: Any) {
    val lines = Language.lines(node, args) ?: listOf(Language.missing(node))
    lines.forEach { sendMessage(it) }
}

fun ProxyCommandSender.asLangText(node: String, vararg args: Any): String {
    return Language.lines(node, args)?.joinToString("\n") ?: Language.missing(node)
}

fun ProxyCommandSender.asLangTextList(node: String, vararg args: Any): List<String> {
    return Language.lines(node, args) ?: listOf(Language.missing(node))
}

/** The text of [node], or null when the language file lacks it. */
fun ProxyCommandSender.asLangTextOrNull(node: String, vararg args: Any): String? {
    return Language.lines(node, args)?.joinToString("\n")
}
