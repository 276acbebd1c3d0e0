/*
 * Starts or ends a named interact script of the dungeon. init copies type, name, operation and
 * reset from the script line, and script passes them on to the dungeon content's interact handler.
 */
package org.pelreren.ersha.dungeon.internal.script

import java.util.Locale
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister
class DungeonInteractScript : BasicActionScript(true) {

    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON)

    override val key: String = "interact"

    override val description = ActionScriptDescription("地牢交互脚本(DungeonInteract)操作")
        .type(*type)
        .sample("\$interact{type=脚本类型;name=交互脚本名;operation=start;reset=true} @dungeon")
        .append("type", "脚本类型", true)
        .append("name", "交互脚本名[interact 文件夹内对应名字]", true)
        .append("operation", "[start(启动)/end(结束)]", true)
        .append("reset", "是否重置交互脚本触发次数 (默认TRUE)", false)


    private var interactType: String? = null
    private var interactName: String? = null
    private var operation: String? = null
    private var reset = true

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        interactType = parameter["type"]
        interactName = parameter["name"]
        operation = parameter["operation"]
        // Only "true", in any case, gives true. A missing value keeps the default true, while
        // "yes" gives false.
        reset = parameter["reset"]?.toBoolean() ?: true
        return this
    }

    override fun script(
        dungeon: Dungeon,
        scriptType: ScriptType
    ) {
        // Type, name and operation are all required; if any of them is missing, the call does
        // nothing.
        if (interactType != null && interactName != null && operation != null) {
            // The operation is uppercased before it is passed on, so "start" arrives as "START".
            dungeon.dungeonContent.dungeonInteract.operation(
                dungeon, interactType!!, interactName!!, reset, operation!!.uppercase(Locale.getDefault())
            )
        }
    }
}
