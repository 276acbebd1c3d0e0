// Stand-in for TabooLib's PlaceholderAPI hook: PlaceholderExpansion objects registered when PlaceholderAPI is there.
package org.pelreren.ersha.taboolib.platform

import java.util.logging.Level
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.server.PluginEnableEvent
import org.bukkit.plugin.EventExecutor
import org.pelreren.ersha.taboolib.platform.compat.PlaceholderExpansion

internal object PlaceholderRegistry {

    fun isPlaceholderAPIEnabled(): Boolean = Bukkit.getPluginManager().getPlugin("PlaceholderAPI")?.isEnabled == true

    fun register(plugin: BukkitPlugin, classes: List<Class<*>>) {
        val expansions = classes.filter { PlaceholderExpansion::class.java.isAssignableFrom(it) }
            .mapNotNull { PluginRuntime.objectInstance(it) as? PlaceholderExpansion }
        if (expansions.isEmpty()) return
        if (isPlaceholderAPIEnabled()) {
            expansions.forEach { hook(plugin, it) }
        } else {
            // PlaceholderAPI may come up later: hook the expansions when it does.
            Bukkit.getPluginManager().registerEvent(PluginEnableEvent::class.java, object : Listener {}, EventPriority.MONITOR, EventExecutor { _, event ->
                if (event is PluginEnableEvent && event.plugin.name == "PlaceholderAPI") {
                    expansions.forEach { hook(plugin, it) }
                }
            }, plugin, false)
        }
    }

    private fun hook(plugin: BukkitPlugin, expansion: PlaceholderExpansion) {
        try {
            PlaceholderBridge(plugin, expansion).register()
        } catch (e: Throwable) {
            plugin.logger.log(Level.WARNING, "Could not register placeholder expansion ${expansion.identifier}", e)
        }
    }
}

/** Presents one of the plug-in's expansions to PlaceholderAPI. Loaded only when PlaceholderAPI is enabled. */
internal class PlaceholderBridge(
    private val plugin: BukkitPlugin,
    private val expansion: PlaceholderExpansion
) : me.clip.placeholderapi.expansion.PlaceholderExpansion() {

    override fun getIdentifier(): String = expansion.identifier

    override fun getAuthor(): String = plugin.description.authors.joinToString(", ")

    override fun getVersion(): String = plugin.description.version

    override fun onPlaceholderRequest(player: Player?, params: String): String = expansion.onPlaceholderRequest(player, params)
}
