/*
 * Keeps string-keyed registries of dungeon components (conditions, placeholders, action, interact
 * and player scripts) and builds clickable chat listings of them as they register. `init` must run
 * before any other call, since every registry is `lateinit`. `register` uses the component's
 * subtype to pick a map and, for most kinds, adds an entry to a paged `TellrawJson` listing built
 * through `getJson`. `sendJsonMessage` later replays those listings. `autoRegister` finds
 * DungeonPlus and the plugins that depend on it, then hands each to `AnnotationHandleUtil`.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.component.DungeonComponent
import org.pelreren.ersha.dungeon.common.api.component.condition.DungeonCondition
import org.pelreren.ersha.dungeon.common.api.component.placeholder.DungeonPlaceholder
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.PlayerActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.common.api.component.script.interact.DungeonInteractScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.module.chat.TellrawJson
import org.pelreren.ersha.dungeon.utils.AnnotationHandleUtil
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

class ComponentManager {

    /**
     * Keyed by the condition's runtime class simple name, not by any key the component declares.
     */
    lateinit var dungeonCondition: ConcurrentHashMap<String, DungeonCondition>
    lateinit var playerActionScript: ConcurrentHashMap<String, PlayerActionScript>
    lateinit var actionScriptComponent: ConcurrentHashMap<String, DungeonActionScript>
    lateinit var interactScriptComponent: ConcurrentHashMap<String, DungeonInteractScript>
    lateinit var placeholderComponent: ConcurrentHashMap<String, DungeonPlaceholder>
    /**
     * Each listing key maps to its chat lines in order; `getJson` appends a fresh line whenever
     * the current one is full.
     */
    lateinit var tellerJson: ConcurrentHashMap<String, MutableList<TellrawJson>>
    lateinit var placeholderPlugin: MutableList<String>

    /**
     * Counts how many entries `getJson` has handed out per listing key; `init` does not reset it.
     */
    private val sizeData = HashMap<String, Int>()

    /**
     * Replaces every registry and listing with an empty one, so any earlier registrations are
     * dropped.
     */
    fun init() {

        placeholderComponent = ConcurrentHashMap()
        playerActionScript = ConcurrentHashMap()
        dungeonCondition = ConcurrentHashMap()
        actionScriptComponent = ConcurrentHashMap()
        interactScriptComponent = ConcurrentHashMap()
        tellerJson = ConcurrentHashMap()
        placeholderPlugin = ArrayList()

    }

    /**
     * Chooses the registry by the simple name of `type`. Action and interact scripts come back as
     * the result of `clone()`, while placeholders and player scripts are returned as stored. A
     * missing action or interact key trips `!!`, is caught, logged and turned into null; a missing
     * placeholder or player script just yields null without a message.
     */
    fun <T> getComponent(key: Any, type: Class<T>): T? {
        return try {
            when (type.simpleName) {
                "DungeonPlaceholder" -> placeholderComponent[key.toString()] as T?
                "DungeonActionScript", "BasicActionScript" -> (actionScriptComponent[key.toString()]!! as BasicActionScript).clone() as T?
                "PlayerActionScript" -> playerActionScript[key.toString()] as T?
                "DungeonInteractScript", "BasicInteractScript" -> (interactScriptComponent[key.toString().toUpperCase()]!! as BasicInteractScript).clone() as T?
                else -> null
            }
        } catch (e: NullPointerException) {
            console().sendMessage("[DungeonPlus] 获取 ${type.simpleName} 类组件ID [${key}] 不存在")
            null
        }
    }

    fun register(dungeonComponent: DungeonComponent) {
        // Only the condition branch uses this key.
        val keyName = dungeonComponent.javaClass.simpleName
        when (dungeonComponent) {
            is DungeonCondition -> {
                dungeonCondition[keyName] = dungeonComponent
            }

            is DungeonPlaceholder -> {
                val pluginName = dungeonComponent.plugin
                // Each plugin name is recorded once, however many placeholders it registers.
                if (!placeholderPlugin.contains(pluginName)) {
                    placeholderPlugin.add(pluginName)
                }
                placeholderComponent[dungeonComponent.head] = dungeonComponent
                // One listing per plugin, wrapping every 8 entries; the header lambda only runs
                // when the listing is first created.
                val teller = getJson("placeholder-$pluginName", 8) {
                    it.append("§f[§6!§f] §6${pluginName} §f所注册的占位符列表§f§l:")
                        .newLine()
                }
                teller.append("§6${dungeonComponent.head} ")
                    .openURL(dungeonComponent.clickOpenUrl)
                    .hoverText("§3Example§f§l: §7${dungeonComponent.example}")
            }

            is DungeonActionScript -> {
                actionScriptComponent[dungeonComponent.key] = dungeonComponent
                // The script is listed under every `ScriptType` it declares, so one script can
                // appear in several listings.
                dungeonComponent.type.forEach { scriptType ->
                    getJson(scriptType.name, 8) {
                        it.append("§f[§6!§f] §6${scriptType.name} §f类脚本列表§f§l:").newLine()
                    }
                        .append("§f[§6${dungeonComponent.key}§f]")
                        .hoverText(dungeonComponent.description.toString())
                        .suggestCommand(dungeonComponent.description.sample)
                        .append(" ")
                }
            }

            is DungeonInteractScript -> {
                // Upper-casing here and in `getComponent` makes interact lookups case-insensitive.
                val type = dungeonComponent.interactType.toUpperCase()
                interactScriptComponent[type] = dungeonComponent
                getJson("interact", 7) {
                    it.append("§f[§6!§f] §6交互脚本类型§f§l: ").newLine()
                }
                    .append("§f[§6${type}§f]")
                    .hoverText("§3描述: §f${dungeonComponent.description}")
                    .suggestCommand("/d-e create interact $type")
                    .append(" ")
            }

            is PlayerActionScript -> {
                playerActionScript[dungeonComponent.key] = dungeonComponent
            }

        }


    }

    /**
     * Removes only the registry entry; chat listings and `placeholderPlugin` keep it, and
     * `PlayerActionScript` matches no branch.
     */
    fun unregister(dungeonComponent: DungeonComponent) {

        when (dungeonComponent) {
            is DungeonCondition -> dungeonCondition.remove(dungeonComponent.javaClass.simpleName)

            is DungeonPlaceholder -> placeholderComponent.remove(dungeonComponent.head)

            is DungeonInteractScript -> {
                interactScriptComponent.remove(dungeonComponent.interactType.toUpperCase())
            }

            is DungeonActionScript -> {
                actionScriptComponent.remove(dungeonComponent.key)
            }

        }

    }

    fun sendScriptList(player: Player, scriptType: ScriptType) {
        sendJsonMessage(player.adaptCommandSender(), scriptType.name)
    }

    fun sendJsonMessage(sender: Player, key: String) {
        sendJsonMessage(sender.adaptCommandSender(), key)
    }

    fun sendJsonMessage(sender: ProxyCommandSender, key: String) {
        tellerJson[key]?.forEach {
            it.sendTo(sender)
        }
    }

    // Returns the current message line for the key; a new line is started every `size` entries
    private fun getJson(key: String, size: Int = 5, json: ((TellrawJson) -> TellrawJson?)? = null): TellrawJson {

        // With size 8, calls 1 to 7 append to the header line; call 8 sees 8 % 8 == 0 and starts a
        // new line, so the first line holds 7 entries and later lines hold 8.
        val data = sizeData[key] ?: 1

        return tellerJson.computeIfAbsent(key) {
            // The header lambda must return a non-null line, or `!!` throws.
            if (json != null) mutableListOf(json(TellrawJson())!!) else {
                mutableListOf(TellrawJson())
            }
        }.apply {
            if (data % size == 0) {
                this.add(TellrawJson())
            }
            sizeData[key] = data + 1
        }.last()

    }

    /**
     * Counts the plugins handed to `AnnotationHandleUtil` and reports that count in the end
     * message.
     */
    fun autoRegister() {
        var size = 0
        console().sendLang("component.register-start")
        Bukkit.getPluginManager().plugins.forEach {
            val description = it.description
            // Skips any plugin that is neither DungeonPlus itself nor lists it as a hard or soft
            // dependency.
            if (it.name != "DungeonPlus" && !description.depend.contains("DungeonPlus") && !description.softDepend.contains("DungeonPlus")) {
                return@forEach
            }
            AnnotationHandleUtil(it).handle()
            size += 1
        }
        console().sendLang("component.register-end", size)
    }


}
