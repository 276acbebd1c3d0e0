/*
 * Turns configured lists of script strings into parsed ActionScriptParameter objects and runs them
 * against a dungeon, either as actions or as conditions. Parsed lines are kept in a shared
 * ConcurrentHashMap keyed by cache name, so later calls with the same name skip parsing. Every
 * path goes through getActionScriptParameter, then typeFilter for each line, then either
 * ActionScriptLine.trigger or a component's conditionScript. The companion trigger ties these
 * together for a map of condition, true and false lists, and picks the list to run from the
 * condition result.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptGroup
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.parameter.ActionScriptLine
import org.pelreren.ersha.dungeon.common.api.component.script.parameter.ActionScriptParameter
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

class ActionScriptManager {

    companion object {
        /**
         * Map keys other than condition, true and false are ignored. The return value is the
         * condition result, or true when no condition list is given or it is empty.
         */
        fun trigger(
            dungeon: Dungeon,
            actionScript: Map<*, List<String>>,
            async: Boolean,
            trigger: Entity? = null,
            cacheName: String? = null
        ): Boolean {
            var condition: List<String> = ArrayList()
            var trueScript: List<String> = ArrayList()
            var falseScript: List<String> = ArrayList()
            actionScript.forEach { entry: Map.Entry<*, List<String>> ->
                val entryKey = entry.key
                val entryValue: List<String> = entry.value

                if (entryKey == "condition") {
                    condition = entryValue
                } else if (entryKey == "true") {
                    trueScript = entryValue
                } else if (entryKey == "false") {
                    falseScript = entryValue
                }
            }

            return if (condition.isNotEmpty()) {
                // A null cacheName stays null here and below, so calls without a name parse their
                // own script lists and are not cached.
                val bool: Boolean = DungeonPlus.actionScriptManager.conditionScriptHandle(
                    cacheName?.plus("-condition"),
                    condition,
                    dungeon,
                    trigger,
                    null
                )
                // minimumThrough is null here, so bool is true only when every condition line
                // passes. A line skipped by typeFilter still counts toward the required total, so
                // it also makes bool false.
                if (bool) {
                    // Only the action lists honour the async flag. The condition above always runs
                    // on the calling thread before either branch is chosen.
                    if (trueScript.isNotEmpty()) DungeonPlus.actionScriptManager.scriptHandle(
                        cacheName?.plus("-true"),
                        trueScript,
                        dungeon,
                        trigger,
                        async
                    )
                } else {
                    if (falseScript.isNotEmpty()) {
                        DungeonPlus.actionScriptManager.scriptHandle(
                            cacheName?.plus("-false"),
                            falseScript,
                            dungeon,
                            trigger,
                            async
                        )
                    }
                }
                // The result reflects only the condition. Failures in the chosen branch do not
                // change it, and async actions may not have run yet when it returns.
                bool
            } else {
                // Without a condition, the false list is never run, even if it is present.
                if (trueScript.isNotEmpty()) {
                    DungeonPlus.actionScriptManager.scriptHandle(
                        cacheName?.plus("-true"),
                        trueScript,
                        dungeon,
                        trigger,
                        async
                    )
                }
                true
            }
        }
    }

    val actionScriptGroup: ActionScriptGroup
    /**
     * The key is the caller's cache name, such as a dungeon-prefixed name plus -condition, -true
     * or -false. The value is the parsed form of that list.
     */
    private val cache = ConcurrentHashMap<String, ActionScriptParameter>()

    /**
     * Drops the cached lines of one dungeon (cache names start with the dungeon name), so an edited
     * dungeon parses its scripts again.
     */
    fun removeDungeonActionCache(dungeonName: String) {
        // This is a plain prefix match. For example, removing dungeon a also drops the entries of
        // a dungeon named ab.
        cache.keys.removeIf { it.startsWith(dungeonName) }
    }

    init {
        actionScriptGroup = ActionScriptGroup().init()
    }

    fun scriptHandle(list: List<String>, dungeon: Dungeon) = scriptHandle(list, dungeon, false)

    fun scriptHandle(list: List<String>, dungeon: Dungeon, async: Boolean) = scriptHandle(null, list, dungeon, async)

    /**
     * These shorter overloads allow all four ScriptTypes but pass no trigger. As a result,
     * TRIGGER_SELF lines are skipped by typeFilter.
     */
    fun scriptHandle(cacheName: String?, list: List<String>, dungeon: Dungeon, async: Boolean) =
        scriptHandle(
            cacheName, list, dungeon, null, async,
            listOf(ScriptType.DUNGEON, ScriptType.SYSTEM, ScriptType.PLAYER, ScriptType.TRIGGER_SELF)
        )

    fun scriptHandle(cacheName: String?, list: List<String>, dungeon: Dungeon, trigger: Entity?, async: Boolean) =
        scriptHandle(
            cacheName, list, dungeon, trigger, async,
            listOf(ScriptType.DUNGEON, ScriptType.SYSTEM, ScriptType.PLAYER, ScriptType.TRIGGER_SELF)
        )

    fun scriptHandle(
        cacheName: String?,
        list: List<String>,
        dungeon: Dungeon,
        trigger: Entity?,
        async: Boolean,
        types: List<ScriptType>
    ) {
        // Parsing and caching happen on the caller's thread before any scheduling. The async task
        // only runs the lines that were already parsed.
        val parameter: ActionScriptParameter = getActionScriptParameter(cacheName, list)
        if (async) {
            // The lines then run on a Bukkit async worker, off the server main thread.
            Bukkit.getScheduler().runTaskAsynchronously(DungeonPlus.instance.plugin) { ->
                runScript(dungeon, trigger, parameter, types)
            }
        } else {
            this.runScript(dungeon, trigger, parameter, types)
        }
    }

    fun conditionScriptHandle(list: List<String>, dungeon: Dungeon) = conditionScriptHandle(list, dungeon, null)

    fun conditionScriptHandle(list: List<String>, dungeon: Dungeon, minimumThrough: Int?) = conditionScriptHandle(
        null, list, dungeon, null, minimumThrough,
        listOf(ScriptType.DUNGEON, ScriptType.SYSTEM, ScriptType.PLAYER, ScriptType.TRIGGER_SELF)
    )

    fun conditionScriptHandle(cacheName: String?, list: List<String>, dungeon: Dungeon, minimumThrough: Int?) =
        conditionScriptHandle(
            cacheName, list, dungeon, null, minimumThrough,
            listOf(ScriptType.DUNGEON, ScriptType.SYSTEM, ScriptType.PLAYER, ScriptType.TRIGGER_SELF)
        )

    fun conditionScriptHandle(
        cacheName: String?,
        list: List<String>,
        dungeon: Dungeon,
        trigger: Entity?,
        minimumThrough: Int?
    ) = conditionScriptHandle(
        cacheName, list, dungeon, trigger, minimumThrough,
        listOf(ScriptType.DUNGEON, ScriptType.SYSTEM, ScriptType.PLAYER, ScriptType.TRIGGER_SELF)
    )

    fun conditionScriptHandle(
        cacheName: String?,
        list: List<String>,
        dungeon: Dungeon,
        trigger: Entity?,
        minimumThrough: Int?,
        types: List<ScriptType>
    ): Boolean {
        val parameter: ActionScriptParameter = getActionScriptParameter(cacheName, list)
        return runConditionScript(dungeon, trigger, parameter, minimumThrough, types)
    }

    fun runScript(
        dungeon: Dungeon,
        trigger: Entity?,
        parameter: ActionScriptParameter,
        types: List<ScriptType>
    ) {
        // Lines run in list order and are independent of each other. An exception is logged with
        // the dungeon name and script key, and the loop goes on to the next line.
        for (script: ActionScriptLine in parameter.scripts) {
            if (typeFilter(script, trigger, types)) {
                try {
                    script.trigger(dungeon, trigger)
                } catch (e: Exception) {
                    console().sendLang("action-script-error", dungeon.dungeonName, script.key)
                    if (PluginManager.DEBUG) e.printStackTrace()
                }
            }
        }
    }

    fun runConditionScript(
        dungeon: Dungeon,
        trigger: Entity?,
        parameter: ActionScriptParameter,
        minimumThrough: Int?,
        types: List<ScriptType>
    ): Boolean {
        val scripts: List<ActionScriptLine> = parameter.scripts
        // Without minimumThrough every script must pass; with it, e.g. minimumThrough 2 over five
        // lines means two passes are enough, and a line that fails is simply not counted.
        var size = minimumThrough ?: scripts.size
        // 需要放行的脚本数量为 0 时直接返回 false
        if (size == 0) return false

        // Only lines whose component returns exactly true are counted here.
        var through = 0
        for (script: ActionScriptLine in scripts) {
            if (typeFilter(script, trigger, types)) {
                try {
                    // The component is looked up by the line's key. If no component exists, or
                    // init yields null, result is null and the line is treated as a failure.
                    val component: DungeonActionScript? =
                        DungeonPlus.componentManager.getComponent(
                            script.key,
                            DungeonActionScript::class.java
                        )
                    val result: Boolean? = component?.init(dungeon, script.getParameter(dungeon, trigger))
                        ?.conditionScript(dungeon, trigger, script.type)

                    if (result == true) {
                        through++
                    } else if (minimumThrough == null) {
                        return false
                    }
                } catch (e: Exception) {
                    console().sendLang("action-script-error", dungeon.dungeonName, script.key)
                    if (PluginManager.DEBUG) e.printStackTrace()
                }
            }
        }
        // With minimumThrough 2 and three of five lines passing, 3 >= 2 gives true. A threshold
        // larger than the number of lines, such as 6 over five, can never be reached.
        return through >= size
    }

    private fun typeFilter(script: ActionScriptLine, trigger: Entity?, types: List<ScriptType>): Boolean {
        // A line whose type is not allowed is reported to the console on every run and is then
        // skipped.
        if (!types.contains(script.type)) {
            console().sendLang("action-script-type", script.key, script.type)
            return false
        }
        // TRIGGER_SELF lines need a trigger entity. Without one they are skipped without any
        // console message.
        return if (script.type == ScriptType.TRIGGER_SELF) {
            trigger != null
        } else {
            true
        }
    }

    private fun getActionScriptParameter(cacheName: String?, list: List<String>): ActionScriptParameter {
        // 已缓存则复用，否则实例化新的
        val parameter: ActionScriptParameter = if (cacheName != null && cache.containsKey(cacheName)) {
            // On a cache hit the list argument is ignored. An edited list under the same name
            // keeps the old parsed lines until removeDungeonActionCache drops them.
            cache[cacheName]!!
        } else {
            ActionScriptParameter(list)
        }
        // A fresh parse is stored under the name, and a hit simply writes back the same object. A
        // null name stores nothing.
        cacheName?.apply { cache[cacheName] = parameter }
        return parameter
    }
}
