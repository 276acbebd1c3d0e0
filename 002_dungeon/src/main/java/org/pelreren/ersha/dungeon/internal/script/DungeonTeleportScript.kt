/*
 * Teleports by script to a fixed location in the dungeon world. init turns the X,Y,Z parameter
 * into a Location with optional yaw and pitch. script hands that location to dungeon.teleport,
 * passing the triggering entity only for TRIGGER_SELF.
 */
package org.pelreren.ersha.dungeon.internal.script

import org.bukkit.Location
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister
class DungeonTeleportScript : BasicActionScript() {

    override val type: Array<ScriptType> = arrayOf(
        ScriptType.DUNGEON, ScriptType.PLAYER,
        ScriptType.TRIGGER_SELF
    )

    override val key: String = "teleport"

    override val description: ActionScriptDescription = ActionScriptDescription("传送")
        .type(*type)
        .sample("\$teleport{location=X,Y,Z} @player")
        .append("location", "传送位置[X,Y,Z]", true)
        .append("yaw", "传送后视角朝向", false)
        .append("pitch", "传送后俯仰角", false)

    private var location: Location? = null
    override fun init(dungeon: Dungeon, parameter: MutableMap<String, String>): DungeonActionScript {
        location = parameter["location"]?.toLocation(dungeon.dungeonWorld)
        // The location parameter is required here, since the parsed result is asserted non-null
        // before yaw and pitch are set.
        location!!.apply {
            // A missing or non-numeric yaw or pitch, such as "abc", becomes 0.
            yaw = parameter["yaw"]?.toFloatOrNull() ?: 0F
            pitch = parameter["pitch"]?.toFloatOrNull() ?: 0F
        }
        return this
    }

    override fun script(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType) {
        location?.let { location ->
            when (scriptType) {
                ScriptType.DUNGEON, ScriptType.PLAYER -> {
                    // DUNGEON and PLAYER pass no target entity. TRIGGER_SELF below passes the
                    // entity that triggered the script, which may itself be null.
                    dungeon.teleport(location, null)
                }
                ScriptType.TRIGGER_SELF -> {
                    dungeon.teleport(location, trigger)
                }
                else -> {
                }
            }
        }
    }
}
