/*
 * Contract for dungeon action scripts: a key, the allowed script types, help text, a
 * mandatory-sync flag, setup from string parameters, and run and condition entry points with or
 * without a triggering entity.
 */
package org.pelreren.ersha.dungeon.common.api.component.script

import java.util.Random
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.component.DungeonComponent
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

interface DungeonActionScript :
    DungeonComponent {

    val type: Array<ScriptType>

    val description: ActionScriptDescription

    val mandatorySync: Boolean

    val key: String

    fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript

    fun script(dungeon: Dungeon, scriptType: ScriptType)

    fun script(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType)

    fun conditionScript(dungeon: Dungeon, scriptType: ScriptType): Boolean

    fun conditionScript(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType): Boolean

    // 执行概率
    fun Double.chance(): Boolean {
        // Treats the receiver as a percentage against nextDouble()*100 in [0,100), so 30.0 passes
        // about 30% of the time and 100.0 or more always passes.
        return this >= Random().nextDouble() * 100
    }

}
