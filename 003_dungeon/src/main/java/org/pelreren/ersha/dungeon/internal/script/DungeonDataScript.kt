/*
 * Action script that edits a named entry in the dungeon's meta data, either an integer counter or
 * a list, by adding, taking or resetting. Only the dungeon script type is declared.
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
    override val key: String = "data"
    override val description: ActionScriptDescription =
        ActionScriptDescription("地牢数据(DungeonMeta)操作").type(*type)
            .sample("\$data{key=数据名;type=value;operation=<add/take/reset>;value=值} @dungeon")
            .append("key", "数据名", true)
            .append("type", "[value(数值)/list(列表)]", true)
            .append("operation", "[add(增加)/take(减少)/reset(重置)]", true)
            .append("value", "数据值", true)

    private var dataKey: String? = null
    private var dataType: String = "value"
    private var operation: String = "add"
    private var value: String? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        dataKey = parameter["key"]
        // A missing type or operation becomes the text "null". Type then falls back to a number,
        // and an absent operation resets a number to 0 and leaves a list unchanged.
        dataType = parameter["type"].toString()
        operation = parameter["operation"].toString()
        value = parameter["value"]
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        val dataKey = dataKey ?: return

        // reset removes the entry whatever its type, so the next add recreates it from scratch.
        if (operation == "reset") {
            dungeon.dungeonMeta.remove(dataKey)
            return
        }

        // A missing entry is created as an empty list for type list, in any letter case, or as 0
        // otherwise. After that, the stored value's own type picks the branch, and values that are
        // neither list nor Int are left alone.
        when (val data = dungeon.dungeonMeta.data.computeIfAbsent(dataKey) {
            when (dataType.toLowerCase()) {
                "list" -> mutableListOf<String?>()
                else -> 0
            }
        }) {
            // 列表
            is MutableList<*> -> {
                // Edits a copy and stores it back. take drops only the first equal element.
                data.toMutableList().apply {
                    if (operation == "add") {
                        add(value)
                    } else if (operation == "take") {
                        remove(value)
                    }
                }.apply { dungeon.dungeonMeta.put(dataKey, this) }
            }
            // 数字
            is Int -> {
                // Stored 5 with add and value 3 becomes 8, and take gives 2. A missing or
                // non-numeric value throws.
                when (operation) {
                    "add" -> data + value!!.toInt()
                    "take" -> data - value!!.toInt()
                    else -> 0
                }.apply { dungeon.dungeonMeta.put(dataKey, this) }
            }
        }
    }

}
