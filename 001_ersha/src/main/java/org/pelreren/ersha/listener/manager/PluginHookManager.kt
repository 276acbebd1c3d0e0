/*
 * Detects which optional server plugins are enabled and, for each one found, sets shared companion
 * flags and registers matching Bukkit event listeners. check() runs each hook in turn. The flags
 * live in the companion object, so other code can read them as global state. Some flags copy
 * values from configurationManager, so its options must be loaded before check() runs.
 */
package org.pelreren.ersha.listener.manager

import org.bukkit.Bukkit
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.PluginBase
import org.bukkit.plugin.PluginManager
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.listener.manager.listener.PlayerSwapHandItemListener
import org.pelreren.ersha.listener.manager.mythic.MythicMob4Listener
import org.pelreren.ersha.listener.manager.mythic.MythicMob5Listener
import org.pelreren.ersha.listener.manager.skill.ExperienceGainListener
import org.pelreren.ersha.taboolib.module.nms.MinecraftVersion

class PluginHookManager {

    /**
     * These flags start false. Only check() changes them, either to true or to a copied config
     * value.
     */
    companion object {
        var MAGIC = false
        var MAGIC_DAMAGE = false
        var SKILL_API = false
        var SKILL_API_DAMAGE = false
        var SKILL_API_LEVEL = false
        var HOLOGRAM = false
        var MYTHIC_MOBS_LISTENER = false
    }

    private val plugin: PluginBase = AttributePlus.instance.plugin as PluginBase
    private val manager: PluginManager = Bukkit.getPluginManager()

    fun check() {
        // MYTHIC MOBS
        depend("MythicMobs") { mythicMobs ->
            if (!MYTHIC_MOBS_LISTENER) {
                // Setting this flag first means a second check() call skips registration, so
                // MythicMobs events are not handled twice.
                MYTHIC_MOBS_LISTENER = true
                // Decides by the first character of the version string. For example, "5.2.1"
                // selects the 5 listener, while "4.12" or any other value selects the 4 listener.
                if (mythicMobs.description.version.first() == '5') {
                    manager.registerEvents(MythicMob5Listener(), plugin)
                } else {
                    manager.registerEvents(MythicMob4Listener(), plugin)
                }
            }
        }

        // SKILL API
        depend("SkillAPI") {
            SKILL_API = true
            // Options are read by position and cast to Boolean.
            SKILL_API_DAMAGE = AttributePlus.configurationManager.options[3] as Boolean
            SKILL_API_LEVEL = AttributePlus.configurationManager.options[4] as Boolean
            manager.registerEvents(ExperienceGainListener(), plugin)
        }

        // MAGIC
        depend("Magic") {
            MAGIC = true
            MAGIC_DAMAGE = AttributePlus.configurationManager.options[6] as Boolean
        }

        // HOLOGRAPHIC DISPLAYS
        depend("HolographicDisplays") {
            HOLOGRAM = AttributePlus.configurationManager.hologramMessage
        }

        versionAfter(1) {
            manager.registerEvents(PlayerSwapHandItemListener(), plugin)
        }
    }

    private fun depend(plugin: String, block: (Plugin) -> Unit) {
        // The block runs only for an enabled plugin. Missing or disabled plugins are skipped
        // without notice.
        if (manager.isPluginEnabled(plugin)) {
            block(manager.getPlugin(plugin))
        }
    }

    private fun versionAfter(version: Int, block: () -> Unit) {
        // The bound is inclusive, so a major version equal to the argument also runs the block.
        if (MinecraftVersion.major >= version) {
            block()
        }
    }

    private fun versionBefore(version: Int, block: () -> Unit) {
        if (MinecraftVersion.major <= version) {
            block()
        }
    }

}
