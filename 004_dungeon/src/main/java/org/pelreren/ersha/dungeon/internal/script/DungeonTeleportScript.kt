/*
 * Implements the teleport action script. init resolves the location parameter in the dungeon's
 * world and applies the optional yaw and pitch, and script later hands that location to the
 * dungeon's teleport.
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
    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON, ScriptType.PLAYER, ScriptType.TRIGGER_SELF)
    override val key = "teleport"
    override val description: ActionScriptDescription = ActionScriptDescription("传送")
        .type(*type)
        .sample("\$teleport{location=X,Y,Z} @player")
        .append("location", "传送位置[X,Y,Z]", true)
        .append("yaw", "传送后视角朝向", false)
        .append("pitch", "传送后俯仰角", false)


    private var location: Location? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {

        location = parameter["location"]?.toLocation(dungeon.dungeonWorld)
        // The location parameter is required, because the !! throws when it is absent; yaw and
        // pitch fall back to 0 when they are missing or not a number.
        location!!.apply {
            this.yaw = parameter["yaw"]?.toFloatOrNull() ?: 0f
            this.pitch = parameter["pitch"]?.toFloatOrNull() ?: 0f
        }

        return this
    }

    override fun script(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType) {
        // Does nothing until init has set a location.
        if (location != null) {

            // Only a TRIGGER_SELF run passes the triggering entity on; DUNGEON and PLAYER runs
            // pass null.
            if (scriptType == ScriptType.TRIGGER_SELF) {
                dungeon.teleport(location!!, trigger)
            } else {
                dungeon.teleport(location!!, null)
            }
        }
    }
}
