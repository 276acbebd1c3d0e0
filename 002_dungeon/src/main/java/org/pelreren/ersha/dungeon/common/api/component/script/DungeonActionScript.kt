/*
 * Contract for dungeon action scripts: supported script types, a description, a synchronous-only
 * flag and a key. It also defines an init step taking string parameters, plus action and condition
 * entry points with and without a triggering entity.
 */
package org.pelreren.ersha.dungeon.common.api.component.script

import java.util.Random
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.component.DungeonComponent
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

interface DungeonActionScript : DungeonComponent {

    val type: Array<ScriptType>
    val description: ActionScriptDescription
    val mandatorySync: Boolean
    val key: String

    /**
     * The receiver is read as a percentage: 30.0 succeeds when a uniform draw in [0, 100) is at
     * most 30, so values of 100 or more always succeed.
     */
    fun Double.chance(): Boolean {
        return this >= Random().nextDouble() * 100
    }

    fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript

    fun script(dungeon: Dungeon, scriptType: ScriptType)

    fun script(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType)

    fun conditionScript(dungeon: Dungeon, scriptType: ScriptType): Boolean

    fun conditionScript(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType): Boolean

}
