/*
 * Default action script supporting system, player and dungeon script types. Calls funnel downward:
 * conditionScript with a trigger drops it, conditionScript runs script with a null trigger and
 * reports true, and script with a trigger drops it and calls the empty two-argument script.
 * Subclasses therefore override only the level they need.
 */
package org.pelreren.ersha.dungeon.common.api.component.script

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

abstract class BasicActionScript(override val mandatorySync: Boolean = false) : DungeonActionScript, Cloneable {

    override val type: Array<ScriptType> = arrayOf(ScriptType.SYSTEM, ScriptType.PLAYER, ScriptType.DUNGEON)

    /**
     * Parameters are ignored and the same instance is returned.
     */
    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {

    }
    override fun script(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType) {
        script(dungeon, scriptType)
    }

    override fun conditionScript(dungeon: Dungeon, scriptType: ScriptType): Boolean {
        script(dungeon, null, scriptType)
        return true
    }

    override fun conditionScript(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType): Boolean {
        return conditionScript(dungeon, scriptType)
    }

    /**
     * Object.clone makes a shallow copy, so fields referencing objects are shared with the
     * original.
     */
    public override fun clone(): DungeonActionScript {
        return super.clone() as DungeonActionScript
    }
}
