// Stand-in for TabooLib's Configuration: a YAML file (read and written through snakeyaml).
package org.pelreren.ersha.taboolib.module.configuration

import java.io.File
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml

/** The file formats a configuration is read from; only YAML here. */
enum class Type {
    YAML
}

open class Configuration protected constructor(val file: File?, values: MutableMap<String, Any?>) : ConfigurationSection(values) {

    @Volatile
    private var lastModified: Long = file?.lastModified() ?: 0L

    /** Reads the file again. */
    @Synchronized
    fun reload() {
        val file = file ?: return
        replaceValues(read(file))
        lastModified = file.lastModified()
    }

    /** Reads the file again if it changed since it was last read or written. */
    @Synchronized
    internal fun reloadIfChanged() {
        val file = file ?: return
        if (file.exists() && file.lastModified() != lastModified) reload()
    }

    /** Writes the values to [file] (by default the file they came from). */
    @Synchronized
    fun saveToFile(file: File? = null) {
        val target = file ?: this.file ?: throw IllegalStateException("This configuration has no file")
        target.absoluteFile.parentFile?.mkdirs()
        target.writeText(saveToString(), Charsets.UTF_8)
        if (target == this.file) lastModified = target.lastModified()
    }

    fun saveToString(): String {
        val values = normalize(map) as Map<*, *>
        return if (values.isEmpty()) "" else dumper().dump(values)
    }

    companion object {

        fun loadFromFile(file: File): Configuration = Configuration(file, read(file))

        fun loadFromFile(file: File, type: Type): Configuration = when (type) {
            Type.YAML -> loadFromFile(file)
        }

        fun loadFromString(text: String): Configuration = Configuration(null, parse(text))

        /** The data-folder file [name] of [plugin], released from the plug-in's jar (or made empty) if it is missing. */
        fun loadFromPlugin(plugin: JavaPlugin, name: String): Configuration {
            val file = File(plugin.dataFolder, name)
            if (!file.exists()) {
                val resource = plugin.getResource(name)
                if (resource != null) {
                    resource.close()
                    plugin.saveResource(name, false)
                } else {
                    file.absoluteFile.parentFile?.mkdirs()
                    file.createNewFile()
                }
            }
            return loadFromFile(file)
        }

        internal fun read(file: File): MutableMap<String, Any?> {
            return if (file.exists()) parse(file.readText(Charsets.UTF_8)) else LinkedHashMap()
        }

        internal fun parse(text: String): MutableMap<String, Any?> {
            val loaded = Yaml(LoaderOptions()).load<Any?>(text)
            @Suppress("UNCHECKED_CAST")
            return (normalize(loaded) as? MutableMap<String, Any?>) ?: LinkedHashMap()
        }

        private fun dumper(): Yaml {
            val options = DumperOptions()
            options.defaultFlowStyle = DumperOptions.FlowStyle.BLOCK
            options.indent = 2
            options.isAllowUnicode = true
            options.width = 4096
            return Yaml(options)
        }
    }
}

/** A configuration read from a YAML file, as the older API names it. */
class SecuredFile private constructor(file: File) : Configuration(file, read(file)) {

    companion object {

        fun loadConfiguration(file: File): SecuredFile = SecuredFile(file)
    }
}
