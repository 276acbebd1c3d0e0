/*
 * Records the dungeon's default spawn and revive point. init builds the location once from its
 * parameters. Each later script run writes it to dungeon.defaultSpawnLocation, but only if init
 * produced a location. The script is registered for the INIT and DUNGEON types and takes no
 * trigger entity.
 */
package org.pelreren.ersha.dungeon.internal.script.init

import org.bukkit.Location
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister
class DungeonDefaultSpawnScript : BasicActionScript() {
    override val type = arrayOf(ScriptType.INIT, ScriptType.DUNGEON)
    override val key: String = "setspawn"
    override val description = ActionScriptDescription("设置地牢出生点(复活点)").type(*type)
        .sample("$$key{location=x,y,z} @init")
        .append("location", "位置[X,Y,Z]", true)
        .append("yaw", "传送后视角朝向", false)
        .append("pitch", "传送后俯仰角", false)
    private var location: Location? = null
    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // The world comes from DungeonPlus.pluginManager, not from the dungeon passed in.
        location = parameter["location"]?.toLocation(DungeonPlus.pluginManager.world)
        location!!.yaw = parameter["yaw"]?.toFloat() ?: 0F
        // An absent yaw or pitch defaults to 0, and "45" becomes 45F.
        location!!.pitch = parameter["pitch"]?.toFloat() ?: 0F
        return this
    }
    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        location?.let { location ->
            dungeon.defaultSpawnLocation = location
        }
    }

}
