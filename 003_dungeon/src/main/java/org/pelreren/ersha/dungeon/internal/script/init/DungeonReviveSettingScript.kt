/*
 * Sets a dungeon's revive rules during INIT. init parses three parameters into fields, using
 * defaults where a value is missing. script copies the fields into dungeon.dungeonMeta.revive as a
 * map keyed by the parameter names.
 */
package org.pelreren.ersha.dungeon.internal.script.init

import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister
class DungeonReviveSettingScript : BasicActionScript() {
    override val type = arrayOf(ScriptType.INIT)
    override val key: String = "revive-setting"
    override val description = ActionScriptDescription("地牢复活设置")
        .type(*type)
        .sample("$$key{revive=true;number=3;death-location=true} @init")
        .append("revive", "是否可复活[true/false] (false时死亡直接退出地牢)", true)
        .append("number", "复活次数", true)
        .append("death-location","是否在死亡点复活",false)

    private var revive = false
    private var number = 3
    private var death = true

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // toBoolean is true only for "true" in any letter case. So "yes" or a missing value leaves
        // revive off, while death-location stays on unless it is given.
        revive = parameter["revive"]?.toBoolean() ?: false
        number = parameter["number"]?.toInt() ?: 3
        death = parameter["death-location"]?.toBoolean() ?: true
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        // A fresh map replaces any earlier one. For example, revive=true;number=5 yields
        // {revive=true, number=5, death-location=true}.
        dungeon.dungeonMeta.revive = mutableMapOf("revive" to revive, "number" to number , "death-location" to death)
    }

}
