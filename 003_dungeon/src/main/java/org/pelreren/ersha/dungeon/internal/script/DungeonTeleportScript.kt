/*
 * Moves players to one fixed point in the dungeon's world. init parses "location" plus optional
 * yaw and pitch into the location field, and script hands that field to dungeon.teleport, so init
 * must run before script. DUNGEON and PLAYER runs pass no entity, while TRIGGER_SELF passes the
 * triggering entity along.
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
    override val type = arrayOf(ScriptType.DUNGEON, ScriptType.PLAYER, ScriptType.TRIGGER_SELF)
    override val key: String = "teleport"
    override val description = ActionScriptDescription("传送").type(*type).sample("$$key{location=X,Y,Z} @player")
        .append("location", "传送位置[X,Y,Z]", true)
        .append("yaw", "传送后视角朝向", false)
        .append("pitch", "传送后俯仰角", false)

    private var location: Location? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // Coordinates use the X,Y,Z form from the description and are bound to this dungeon's own
        // world.
        location = parameter["location"]?.toLocation(dungeon.dungeonWorld)
        // A missing or unparsable angle falls back to 0: yaw "abc" gives 0F, while "90" gives 90F.
        location!!.yaw = parameter["yaw"]?.toFloatOrNull() ?: 0F
        location!!.pitch = parameter["pitch"]?.toFloatOrNull() ?: 0F
        return this
    }

    override fun script(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType) {
        location?.let { location ->
            when (scriptType) {
                ScriptType.DUNGEON, ScriptType.PLAYER -> {
                    dungeon.teleport(location, null)
                }
                ScriptType.TRIGGER_SELF -> {
                    dungeon.teleport(location, trigger)
                }
                else -> {}
            }
        }
    }
}
