/*
 * Implements the data-condition check against the dungeon's meta data map. init stores key, type
 * and value, and conditionScript compares the stored entry with the value. The value string
 * carries its operator, so it serves twice: stripped of '><=!' as the operand for list membership,
 * and whole as the suffix of a Jexl comparison for integer entries. Missing key or value, entries
 * of other types and expression errors make the condition false.
 */
package org.pelreren.ersha.dungeon.internal.script.system

import org.apache.commons.jexl3.JexlException
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.JexlHandler
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

@AutoRegister
class DungeonDataConditionScript : BasicActionScript() {

    override val type = arrayOf(ScriptType.SYSTEM)
    override val key = "data-condition"
    override val description = ActionScriptDescription("判断地牢数据(DungeonMeta)内容是否满足条件")
        .type(*type)
        .sample(
            "${'$'}data-condition{key=数据键;type=<value/list>;value=>10} @system"
        )
        .append("key", "数据键", true)
        .append("type", "[value(数值)/list(列表)]", true)
        .append(
            "value", """
        数值型判断符[>,<,>=,<=,=] §f例 (>10)
        加'§c!§7'则为不包含 §f例 (!怪物) 判断列表内是否不包含怪物两个字
    """.trimIndent(), true
        )

    private var dataKey: String? = null

    private var dataType: String? = null
    private var value: String? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        dataKey = parameter["key"]
        dataType = parameter["type"]
        value = parameter["value"]
        return this
    }

    override fun conditionScript(dungeon: Dungeon, scriptType: ScriptType): Boolean {
        if (dataKey != null && value != null) {
            // Shadows the field, so '!怪物' becomes '怪物' and '>10' becomes '10', while this.value
            // keeps the operators.
            var value: String? = value?.replace("[><=!]".toRegex(), "")
            // computeIfAbsent stores the default in the meta (an empty list when type is list,
            // otherwise 0), so later checks see the same entry.
            val data = dungeon.dungeonMeta.data.computeIfAbsent(
                dataKey!!
            ) { if (dataType == "list") ArrayList<Any>() else 0 }
            // Membership uses the stripped String, so only elements equal to it match; any '!'
            // anywhere in the raw value negates the result.
            if (data is MutableList<*>) {
                val parse = data.toMutableList()
                // a leading '!' means the list must not contain the value
                return if (this.value?.contains("!") ?: true) !parse.contains(value) else parse.contains(value)
            } else if (data is Int) {
                // A leading single '=' becomes '==', so data 12 with '=10' gives '12==10' (false),
                // while '>=10' is left as '12>=10' (true).
                try {
                    //数字对比
                    return JexlHandler.evaluate("$data${this.value?.replaceFirst("^=(?!=)".toRegex(), "==")}") as Boolean
                } catch (e: JexlException) {
                    // An expression error is reported to the console and the condition fails.
                    console().sendLang(
                        "action-script-parameter", dungeon.dungeonName, "Data-Condition",
                        "value", "JavaScript 异常内容 $data${this.value}"
                    )
                }
            }
        }
        // Reached on a missing key or value, on entries that are neither list nor Int, and after a
        // caught expression error.
        return false
    }

}
