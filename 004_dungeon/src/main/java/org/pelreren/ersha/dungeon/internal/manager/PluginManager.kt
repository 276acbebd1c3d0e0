/*
 * Loads the plugin's settings from its main config and exposes each one as a typed property. The
 * first map of each of the "setting", "dungeon" and "action-script" lists, plus "auto-generate",
 * are read once at construction. Every later property gets its value through getValue, which falls
 * back to a default and writes that default back to the config. Kotlin runs property initializers
 * in declaration order, so these four maps must stay above the first property that calls getValue.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.util.Locale
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.World
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.module.nms.MinecraftVersion

class PluginManager {

    /**
     * first() throws NoSuchElementException when the list is missing or empty, so these three
     * sections must hold at least one map.
     */
    val setting: Map<*, *> = DungeonPlus.instance.config.getMapList("setting").first()
    val dungeon: Map<*, *> = DungeonPlus.instance.config.getMapList("dungeon").first()
    val script: Map<*, *> = DungeonPlus.instance.config.getMapList("action-script").first()
    /**
     * Unlike the sections above, an empty "auto-generate" list yields an empty map, so defaults
     * can be added to it later.
     */
    var auto: Map<*, *> = DungeonPlus.instance.config.getMapList("auto-generate").run {
        when (this.isNotEmpty()) {
            true -> this.first()
            else -> mapOf<Any, Any>()
        }
    }

    // Looks the key up in setting, dungeon, action-script and auto-generate in turn;
    // a missing key is stored with its default under auto-generate and the config is saved.
    inline fun <reified V> getValue(key: String, value: V): V {
        // The cast checks only the erased class of V, so a List<String> default accepts any stored
        // list.
        val get = when {
            setting.containsKey(key) -> setting[key] as V
            dungeon.containsKey(key) -> dungeon[key] as V
            script.containsKey(key) -> script[key] as V
            auto.containsKey(key) -> auto[key] as V
            else -> DungeonPlus.instance.config.also { config ->
                auto = auto.toMutableMap().also { it[key] = value }
                // Stored as a one-element list so the next load reads it back through first().
                config["auto-generate"] = listOf(auto)
                config.saveToFile()
            }.let { value }
        }
        return get
    }

    val isItemsAdder: Boolean by lazy(PluginManagerIsItemsAdderClosure2)

    /**
     * Falls back to the first loaded world when the named world is not loaded.
     */
    var world: World = Bukkit.getWorld(getValue("world", "world")) ?: Bukkit.getWorlds().first()

    var teamPlayerLimit = getValue("dungeon-team-player-limit", 20)

    val teamCommand = getValue("dungeon-team-command", true)

    /**
     * Upper-casing lets "adventure" match GameMode.ADVENTURE; an unknown name makes valueOf throw.
     */
    var gameMode: GameMode = GameMode.valueOf(getValue("mode", "ADVENTURE").uppercase(Locale.getDefault()))

    var dungeonCommand = getValue("command", listOf("dp"))

    /**
     * toMobName splits on this string literally, so with ":" a name "§cZombie:boss" becomes
     * "Zombie".
     */
    var mobNameSeparated = getValue("mob-name-separated", ":")

    // Strips colour codes from the entity name and keeps the part before the separator.
    fun toMobName(entity: Entity?): String? = if (entity != null) entity.name.replace("§+[0-9a-zA-Z]".toRegex(), "").split(mobNameSeparated)[0] else null

    var triggerConditionCheck = getValue("trigger-condition-check", false)

    var dungeonItemList = getValue("dungeon-item-remove", listOf("无法携带出地牢"))

    val dungeonItemRightClickBan = getValue("dungeon-item-right-click-ban", emptyList<String>())

    /**
     * The default is "CHAT" when the major version is 8 or more, otherwise "BOOK".
     */
    var dungeonViewType = getValue("dungeon-view-type", if (MinecraftVersion.major >= 8) "CHAT" else "BOOK").uppercase()

    /**
     * Only the first map of this list is used, so the list must not be empty.
     */
    var dungeonChat = getValue("dungeon-chat", emptyList<Map<*, *>>())[0]

    var interactParticle = getValue("interact-particle", emptyList<Map<*, *>>())[0]

    var offlineTimeOut = getValue("offline-timeout", emptyList<Map<*, *>>())[0]

    var timeoutRevive = getValue("dungeon-timeout-revive", 10)

    var reviveMessage = getValue("dungeon-revive-message", true)

    var teamDamageMessage = getValue("dungeon-team-damage-message", true)

    var bungeeCord = getValue("bungee-cord", emptyList<Map<*, *>>())[0]

    /**
     * When the key is missing, this one-map default list is saved and its map becomes queue.
     */
    val queue = getValue("dungeon-start-queue", listOf(
        mapOf(
            "enable" to false,
            "wait-time" to 5,
            "same-time-amount" to 2
        )
    ))[0]

    var dungeonEndAutoDisbandTeam = getValue("dungeon-end-auto-disband", false)

    var dungeonCreateInitEvent = getValue("dungeon-world-create-init-event", true)

    var dungeonCreateLoadEvent = getValue("dungeon-world-create-load-event", true)

    var deathAutoReview = getValue("dungeon-death-auto-review", true)

    val worldCreateInterval = getValue("dungeon-world-create-interval", -1)

    val dungeonIdleChunkUnload = getValue("dungeon-idle-chunk-unload", false)

    /**
     * Each constant is computed on its first access and then reused.
     */
    companion object {
        val MAP_PATH: String by lazy(PluginManagerCompanionMAPPATHClosure2)

        val DUNGEON_PATH: String by lazy(PluginManagerCompanionDUNGEONPATHClosure2)

        val HOLOGRAM_PATH: String by lazy(PluginManagerCompanionHOLOGRAMPATHClosure2)

        val DEBUG: Boolean by lazy(PluginManagerCompanionDEBUGClosure2)

        val CHANNEL: String by lazy(PluginManagerCompanionCHANNELClosure2)

        val BUNGEE_CORD: Boolean by lazy(PluginManagerCompanionBUNGEECORDClosure2)

    }
}
