/*
 * Keeps string-keyed registries of dungeon components and builds paged, clickable chat listings of
 * them. All fields are lateinit, so init must run before any other call. register sorts a
 * component into one map by the first interface it matches, and for placeholders, action scripts
 * and interact scripts it also appends an entry to pages in tellerJson through getJson.
 * sendJsonMessage later sends those pages. autoRegister passes each plugin tied to DungeonPlus to
 * AnnotationHandleUtil.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.util.Locale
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
import org.pelreren.ersha.dungeon.taboolib.module.chat.RawMessage
import org.pelreren.ersha.dungeon.utils.AnnotationHandleUtil
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

class ComponentManager {

    // 占位符
    lateinit var placeholderComponent: ConcurrentHashMap<String, DungeonPlaceholder>

    // 玩家动作脚本
    lateinit var playerActionScript: ConcurrentHashMap<String, PlayerActionScript>

    // 脚本条件
    lateinit var dungeonCondition: ConcurrentHashMap<String, DungeonCondition>

    // 脚本动作
    lateinit var actionScriptComponent: ConcurrentHashMap<String, DungeonActionScript>

    // 交互脚本
    lateinit var interactScriptComponent: ConcurrentHashMap<String, DungeonInteractScript>

    // 占位符注册插件
    lateinit var placeholderPlugin: MutableList<String>

    // json消息
    lateinit var tellerJson: ConcurrentHashMap<String, MutableList<RawMessage>>

    /**
     * Replaces every map with a fresh empty one, so calling it again drops all registrations and
     * built listings.
     */
    fun init() {
        placeholderComponent = ConcurrentHashMap()
        playerActionScript = ConcurrentHashMap()
        dungeonCondition = ConcurrentHashMap()
        actionScriptComponent = ConcurrentHashMap()
        interactScriptComponent = ConcurrentHashMap()
        tellerJson = ConcurrentHashMap()
        placeholderPlugin = mutableListOf()
    }

    /**
     * Picks a map by the simple name of the requested class. Action and interact scripts are
     * returned as the result of clone() on the stored instance. Interact keys are uppercased to
     * match how register stores them. For those two kinds, a missing key makes the non-null cast
     * throw NullPointerException, which is caught here, logged to console, and turned into null.
     */
    inline fun <reified T> getComponent(key: Any, type: Class<T>): T? {
        return try {
            when (type.simpleName) {
                "PlayerActionScript" -> playerActionScript[key.toString()] as T

                "BasicActionScript", "DungeonActionScript" -> (actionScriptComponent[key.toString()] as BasicActionScript).clone() as T?

                "DungeonInteractScript", "BasicInteractScript" -> (interactScriptComponent[key.toString()
                    .uppercase(Locale.getDefault())] as BasicInteractScript).clone() as T?

                "DungeonPlaceholder" -> placeholderComponent[key.toString()] as T
                else -> null
            }
        } catch (e: NullPointerException) {
            console().sendMessage("[DungeonPlus] 获取 ${type.simpleName} 类组件ID [$key] 不存在")
            null
        }
    }

    /**
     * 注册自定义组件
     */
    fun register(dungeonComponent: DungeonComponent) {

        // Only conditions use this key, so two condition classes with the same simple name in
        // different packages overwrite each other.
        val keyName = dungeonComponent.javaClass.simpleName

        // Branches are tried in order, so a component that implements several of these interfaces
        // is stored only under the first match.
        when {
            dungeonComponent is DungeonCondition -> dungeonCondition[keyName] = dungeonComponent

            dungeonComponent is DungeonPlaceholder -> {
                // Adds each plugin name once, keeping the names in order of first registration.
                dungeonComponent.plugin.run {
                    if (!placeholderPlugin.contains(this)) {
                        placeholderPlugin.add(this)
                    }
                }
                placeholderComponent[dungeonComponent.head] = dungeonComponent

                // Each plugin gets its own listing under "placeholder-" plus the plugin name,
                // holding up to 8 entries per message line.
                getJson("placeholder-${dungeonComponent.plugin}", 8) {
                    it.append("§f[§6!§f] §6${dungeonComponent.plugin} §f所注册的占位符列表§f§l:").newLine()
                }.append("§6${dungeonComponent.head} ")
                    .openURL(dungeonComponent.clickOpenUrl)
                    .hoverText("§3Example§f§l: §7${dungeonComponent.example}")
            }

            dungeonComponent is DungeonActionScript -> {
                actionScriptComponent[dungeonComponent.key] = dungeonComponent
                // A script declaring two types appears in both type listings but is stored only
                // once, under its key.
                for (scriptType in dungeonComponent.type) {
                    getJson(scriptType.name, 8) { json ->
                        json.append("§f[§6!§f] §6${scriptType.name} §f类脚本列表§f§l:").newLine()
                    }.append("§f[§6${dungeonComponent.key}§f]").hoverText(dungeonComponent.description.toString())
                        .suggestCommand(dungeonComponent.description.sample)
                        .append(" ")
                }
            }

            dungeonComponent is DungeonInteractScript -> {
                // Uppercasing with the default locale lets getComponent and unregister find the
                // type whatever its case.
                val type = dungeonComponent.interactType.uppercase(Locale.getDefault())
                interactScriptComponent[type] = dungeonComponent
                getJson("interact", 7) {
                    it.append("§f[§6!§f] §6交互脚本类型§f§l: ").newLine()
                }.append("§f[§6$type§f]").hoverText("§3描述: §f${dungeonComponent.description}")
                    .suggestCommand("/d-e create interact $type").append(" ")
            }

            // Player action scripts are stored without any chat listing.
            dungeonComponent is PlayerActionScript -> playerActionScript[dungeonComponent.key] = dungeonComponent
        }
    }

    /**
     * 移除自定义组件
     */
    fun unregister(dungeonComponent: DungeonComponent) {

        // Removes the component only from its map, leaving tellerJson listings and
        // placeholderPlugin unchanged.
        when (dungeonComponent) {
            is DungeonCondition -> dungeonCondition.remove(dungeonComponent.javaClass.simpleName)
            is DungeonPlaceholder -> placeholderComponent.remove(dungeonComponent.head)
            is DungeonInteractScript -> {
                val type = dungeonComponent.interactType.uppercase(Locale.getDefault())
                interactScriptComponent.remove(type)
            }

            is DungeonActionScript -> actionScriptComponent.remove(dungeonComponent.key)
        }
    }

    fun sendScriptList(player: Player, scriptType: ScriptType) {
        // The script type's name is the same key register uses for that type's listing.
        sendJsonMessage(adaptCommandSender(player), scriptType.name)
    }

    fun sendJsonMessage(sender: Player, key: String) {
        sendJsonMessage(adaptCommandSender(sender), key)
    }

    fun sendJsonMessage(sender: ProxyCommandSender, key: String) {
        // An unknown key sends nothing.
        tellerJson[key]?.forEach { it.sendTo(sender) }
    }


    ///////////////////////////////////////////////////////////////////////////
    // 辅助方法
    ///////////////////////////////////////////////////////////////////////////

    private val sizeData = HashMap<String, Int>()

    /**
     * Returns the message that the next entry for key should be appended to. sizeData counts calls
     * per key starting at 1, and a new message is started whenever the count is a multiple of
     * size. With size 8, calls 1–7 return the header message, call 8 adds and returns a second
     * message, and call 16 adds a third. The first line therefore holds the header plus 7 entries,
     * and later lines hold 8 each.
     */
    private fun getJson(
        key: String, size: Int = 5, json: ((RawMessage) -> RawMessage)? = null
    ): RawMessage {
        val data = sizeData[key] ?: 1
        // The header builder runs only when the key's list is first created.
        val list = tellerJson.computeIfAbsent(key) {
            if (json != null) mutableListOf(json.invoke(RawMessage())) else mutableListOf(RawMessage())
        }
        if (data % size == 0) {
            list.add(RawMessage())
        }
        sizeData[key] = data + 1
        return list.last()
    }

    ///////////////////////////////////////////////////////////////////////////
    // 注册自动操作
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 自动注册/操作组件
     */
    fun autoRegister() {
        var size = 0
        console().sendLang("component.register-start")
        for (pl in Bukkit.getPluginManager().plugins) {
            val description = pl.description
            // Matches DungeonPlus itself and any plugin that lists it as a hard or soft
            // dependency; size counts these for the closing message.
            if (pl.name == "DungeonPlus" || description.depend.contains("DungeonPlus") || description.softDepend.contains(
                    "DungeonPlus"
                )
            ) {
                AnnotationHandleUtil(pl).handle()
                size++
            }
        }
        console().sendLang("component.register-end", size)
    }

}
