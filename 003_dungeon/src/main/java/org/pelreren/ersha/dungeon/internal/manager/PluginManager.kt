/*
 * Reads plugin options from the first map of the setting, dungeon, action-script and auto-generate
 * config sections into properties when a PluginManager is built. Each option goes through
 * getValue, which falls back to a default and records it under auto-generate. The four section
 * maps are declared before every option so that getValue can read them during construction.
 * toMobName turns an entity's display name into a plain mob name.
 */
package org.pelreren.ersha.dungeon.internal.manager

import javax.script.ScriptEngine
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.World
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.module.nms.MinecraftVersion

class PluginManager {

    /**
     * first() throws if the section's list is empty, whereas auto below falls back to an empty
     * map.
     */
    val setting = DungeonPlus.instance.config.getMapList("setting").first()
    val dungeon = DungeonPlus.instance.config.getMapList("dungeon").first()
    val script = DungeonPlus.instance.config.getMapList("action-script").first()
    var auto = DungeonPlus.instance.config.getMapList("auto-generate").let { if (it.isNotEmpty()) it.first() else emptyMap<String, Any>() }

    var world: World = getValue("world", "world").run { Bukkit.getWorld(this) }
    var loginLocationCover = getValue("login-location-cover", true)
    var gameMode = GameMode.valueOf(getValue("mode", GameMode.ADVENTURE.name).toUpperCase())
    var dungeonCommand = getValue("command", listOf("dp"))
    var mobNameSeparated = getValue("mob-name-separated", ":")
    var triggerConditionCheck = getValue("trigger-condition-check", false)
    var dungeonItemList = getValue("dungeon-item-remove", listOf("无法携带出地牢"))
    val dungeonItemRightClickBan = getValue("dungeon-item-right-click-ban", emptyList<String>())
    /**
     * These options are lists whose first map holds the nested settings.
     */
    var dungeonChat = getValue("dungeon-chat", emptyList<Map<*, *>>())[0]
    var interactParticle = getValue("interact-particle", emptyList<Map<*, *>>())[0]
    var offlineTimeOut = getValue("offline-timeout", emptyList<Map<*, *>>())[0]
    var timeoutRevive = getValue("dungeon-timeout-revive", 10)
    var reviveMessage = getValue("dungeon-revive-message", true)
    var teamDamageMessage = getValue("dungeon-team-damage-message", true)
    var bungeeCord = getValue("bungee-cord", emptyList<Map<*, *>>())[0]
    val queue = getValue("dungeon-start-queue", listOf(
        mapOf(
            "enable" to false,
            "wait-time" to 5,
            "same-time-amount" to 2
        ))
    )[0]
    /**
     * The default depends on the server's major version, and the result is upper-cased before
     * anyone compares it.
     */
    var dungeonViewType = getValue("dungeon-view-type", if (MinecraftVersion.major >= 8) "CHAT" else "BOOK").toUpperCase()

    /**
     * The sections are searched in a fixed order, and the first one holding the key wins, so a key
     * in both setting and auto-generate takes the setting value. Because V is reified, the cast
     * checks the runtime class and throws ClassCastException on a mismatch.
     */
    inline fun <reified V> getValue(key: String, value: V): V {
        return when {
            setting.containsKey(key) -> setting[key] as V
            dungeon.containsKey(key) -> dungeon[key] as V
            script.containsKey(key) -> script[key] as V
            auto.containsKey(key) -> auto[key] as V
            else -> {
                // 不存在对应键值在配置中
                // 自动更新配置
                DungeonPlus.instance.config.set("auto-generate",
                    listOf((auto.toMutableMap()
                        .apply {
                            put(key, value)
                        }))
                )
                DungeonPlus.instance.config.saveToFile()
                value
            }
        }
    }

    fun toMobName(entity: Entity?): String? {
        return if (entity != null) {
            val name = entity.name
            // For example, "§a§lZombie:2" loses "§a" and "§l" to become "Zombie:2", and splitting
            // on ":" yields "Zombie".
            name.replace(Regex("§+[0-9a-zA-Z]"), "").split(mobNameSeparated)[0]
        } else null
    }

    companion object {

        /**
         * These companion values are computed on first access and then cached.
         */
        val MAP_PATH: String by lazy(PluginManagerCompanionMAPPATHClosure2)
        val DUNGEON_PATH: String by lazy(PluginManagerCompanionDUNGEONPATHClosure2)
        val HOLOGRAM_PATH: String by lazy(PluginManagerCompanionHOLOGRAMPATHClosure2)
        val SCRIPT_ENGINE: ScriptEngine by lazy(PluginManagerCompanionSCRIPTENGINEClosure2)
        val DEBUG: Boolean by lazy(PluginManagerCompanionDEBUGClosure2)
        val CHANNEL: String by lazy(PluginManagerCompanionCHANNELClosure2)
        val BUNGEE_CORD: Boolean by lazy(PluginManagerCompanionBUNGEECORDClosure2)
    }
}
