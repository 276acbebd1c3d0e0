/*
 * Base for dungeon action scripts that supplies defaults, so a subclass overrides only the entry
 * point it needs. The overloads forward in a chain: the triggered condition check calls the plain
 * one, which runs script with a null trigger, which ends in the two-argument script, empty by
 * default.
 */
package org.pelreren.ersha.dungeon.common.api.component.script

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

abstract class BasicActionScript(override val mandatorySync: Boolean = false) :
    DungeonActionScript, Cloneable {

    // 默认脚本类型为 system、player、dungeon
    override val type = arrayOf(ScriptType.SYSTEM, ScriptType.PLAYER, ScriptType.DUNGEON)

    /**
     * Returns this same instance and ignores the parameters unless overridden.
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
        // The trigger is not passed on here, so script sees null even when the triggered overload
        // was called.
        script(dungeon, null, scriptType)
        return true
    }

    override fun conditionScript(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType): Boolean {
        return conditionScript(dungeon, scriptType)
    }

    public override fun clone(): DungeonActionScript {
        // Object.clone copies fields shallowly, so a clone shares mutable objects with its source.
        return super.clone() as DungeonActionScript
    }

}
