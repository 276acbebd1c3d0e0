/*
 * Checks an entry in the dungeon's meta data against a configured test, for system-triggered
 * conditions. init stores the key, type and value parameters. conditionScript then reads the
 * entry, creating a default one if it is absent, and either tests list membership or evaluates a
 * numeric comparison through the script engine.
 */
package org.pelreren.ersha.dungeon.internal.script.system

import javax.script.ScriptException

import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

@AutoRegister
class DungeonDataConditionScript : BasicActionScript() {
    private val type = arrayOf(ScriptType.SYSTEM)
    private val key = "data-condition"
    private val description = ActionScriptDescription("判断地牢数据(DungeonMeta)内容是否满足条件")
        .type(*type)
        .sample("\$data-condition{key=数据键;type=<value/list>;value=>10} @system")
        .append("key", "数据键", true)
        .append("type", "[value(数值)/list(列表)]", true)
        .append(
            "value",
            "数值型判断符[>,<,>=,<=,=] §f例 (>10)" +
                    "\n加'§c!§7'则为不包含 §f例 (!怪物) 判断列表内是否不包含怪物两个字",
            true
        )


    private var dataKey: String? = null
    private var dataType: String? = null
    private var value: String? = null

    override fun getType() = this.type
    override fun getKey() = this.key
    override fun getDescription() = this.description

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        this.dataKey = parameter["key"]
        this.dataType = parameter["type"]
        this.value = parameter["value"]
        return this
    }

    override fun conditionScript(dungeon: Dungeon, scriptType: ScriptType): Boolean {
        val dataKey = this.dataKey
        val value = this.value
        // Without a key or a value the condition fails outright.
        if (dataKey == null || value == null) return false
        // All operator characters are stripped to leave the bare operand, e.g. "!boss" becomes
        // "boss" and ">=5" becomes "5".
        val valueText = value.replace("[><=!]".toRegex(), "")
        // An absent key is written into the meta as an empty list when type is list, otherwise as
        // 0; type matters only here, since the branches below follow the stored value's actual
        // type.
        val data = dungeon.dungeonMeta.data.computeIfAbsent(dataKey) {
            if (dataType == "list") mutableListOf<String>() else 0
        }
        if (data is MutableList<*>) {
            val list = data.toMutableList()
            // A '!' anywhere in value inverts the test, so "!boss" passes when the list lacks
            // "boss".
            value.contains("!").let {
                return if (it) !list.contains(valueText)
                else list.contains(valueText)
            }
        }
        if (data is Int) {
            try {
                // The stored number is joined to the raw value and evaluated, e.g. 12 and ">10"
                // gives "12>10", which is true. A single "=" is evaluated as "==".
                val expression = if (value.startsWith("=") && !value.startsWith("==")) "=$value" else value
                return PluginManager.SCRIPT_ENGINE.eval(data.toString() + expression) as Boolean
            } catch (e: ScriptException) {
                console().sendLang(
                    "action-script-parameter",
                    dungeon.dungeonName,
                    "Data-Condition",
                    "value",
                    "JavaScript 异常内容 $data$value"
                )
            }
        }
        // A stored value that is neither a list nor an Int also fails.
        return false
    }
}
