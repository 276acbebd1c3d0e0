// Stand-in for TabooLib's BukkitPlugin: the `main` of plugin.yml, which drives the plug-in's Plugin object.
package org.pelreren.ersha.taboolib.platform

import java.io.File
import org.bukkit.plugin.java.JavaPlugin

class BukkitPlugin : JavaPlugin() {

    private val runtime = PluginRuntime(this)

    init {
        instance = this
    }

    override fun onLoad() {
        runtime.load()
    }

    override fun onEnable() {
        runtime.enable()
    }

    override fun onDisable() {
        runtime.disable()
    }

    /** The plug-in's own jar or classes directory. */
    internal fun pluginFile(): File = file

    companion object {

        private var instance: BukkitPlugin? = null

        @JvmStatic
        fun getInstance(): BukkitPlugin = instance ?: throw IllegalStateException("The plug-in has not been constructed yet")
    }
}
