/*
 * When the MythicMobs plugin enables, registers one MythicMobs listener with this plugin, picked
 * by the major version in the plugin description. The shared
 * PluginHookManager.MYTHIC_MOBS_LISTENER flag limits this to the first time.
 */
package org.pelreren.ersha.listener.manager.listener

import org.bukkit.Bukkit
import org.bukkit.event.server.PluginEnableEvent
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.listener.manager.PluginHookManager
import org.pelreren.ersha.listener.manager.mythic.MythicMob4Listener
import org.pelreren.ersha.listener.manager.mythic.MythicMob5Listener
import org.pelreren.ersha.taboolib.common.platform.event.SubscribeEvent

object HookListener {
    private val manager = Bukkit.getPluginManager()

    @SubscribeEvent
    fun hook(evt: PluginEnableEvent) {
        val plugin = evt.plugin
        if (plugin.name == "MythicMobs"
                && !PluginHookManager.MYTHIC_MOBS_LISTENER
        ) {
            // The flag is set before registering, so a later enable event for MythicMobs is
            // skipped.
            PluginHookManager.MYTHIC_MOBS_LISTENER = true
            val version = plugin.description.version
            // Only the first character is checked: "5.1.0" selects the 5.x listener, and "4.12.0"
            // or any other leading character selects the 4.x one.
            if (version.toCharArray().first() == '5') {
                manager.registerEvents(MythicMob5Listener(), AttributePlus.plugin)
            } else {
                manager.registerEvents(MythicMob4Listener(), AttributePlus.plugin)
            }
        }
    }

}
