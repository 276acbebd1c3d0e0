/*
 * Implements the data action script, which changes one named entry in a dungeon's metadata. init
 * stores the key, type, operation and value from the script parameters, and script applies them
 * later. An entry holds either an integer or a list: reset removes it, and any other operation
 * first creates a default when the entry is absent and then writes a new value back.
 */
package org.pelreren.ersha.dungeon.internal.script

import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister
class DungeonDataScript : BasicActionScript() {
    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON)
    override val key = "data"
    override val description: ActionScriptDescription = ActionScriptDescription("地牢数据(DungeonMeta)操作")
        .type(*type)
        .sample("\$data{key=数据名;type=value;operation=<add/take/reset>;value=值} @dungeon")
        .append("key", "数据名", true)
        .append("type", "[value(数值)/list(列表)]", true)
        .append("operation", "[add(增加)/take(减少)/rest(重置)/set(设置)]", true)
        .append("value", "数据值", true)

    /**
     * Stays null when no key parameter is given, and then script does nothing.
     */
    private var dataKey: String? = null
    private var dataType = "value"
    private var operation = "add"
    private var value: String? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {

        this.dataKey = parameter["key"]
        // A missing type or operation becomes the string "null", which matches none of the named
        // cases.
        this.dataType = parameter["type"].toString()
        this.operation = parameter["operation"].toString()
        this.value = parameter["value"]

        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {

        if (dataKey != null) {
            when (operation) {

                "reset" -> {
                    dungeon.dungeonMeta.remove(dataKey!!)
                }

                else -> {
                    val meta = dungeon.dungeonMeta

                    // A missing entry starts as an empty list when type is "list" in any letter
                    // case, otherwise as 0. An existing entry keeps its stored kind whatever type
                    // says, and a value of any other kind is left untouched.
                    meta.data.computeIfAbsent(dataKey!!) {
                        if (dataType.lowercase() == "list") {
                            return@computeIfAbsent mutableListOf<Any>()
                        } else {
                            return@computeIfAbsent 0
                        }
                    }.also { any ->
                        when (any) {
                            is MutableList<*> -> {
                                // Works on a copy of the list, applies add or take to it, then
                                // stores the copy back under the key.
                                any.toMutableList().also {
                                    when (operation) {

                                        "add" -> it.add(value)
                                        "take" -> it.remove(value)

                                    }

                                    meta.put(dataKey!!, it)
                                }
                            }

                            is Int -> {
                                // Example: with 5 stored and value 3, add gives 8, take gives 2,
                                // set gives 3, and any other operation stores 0; a missing value
                                // counts as 0.
                                val valueType = value?.toInt() ?: 0
                                val ans = when (operation) {

                                    "add" -> any + valueType
                                    "set" -> valueType
                                    "take" -> any - valueType
                                    else -> 0
                                }
                                meta.put(dataKey!!, ans)
                            }
                        }
                    }
                }
            }
        }
    }
}
