/*
 * Chooses the map a dungeon runs on during INIT. init only stores the "name" parameter. script
 * resolves that name through DungeonPlus.mapManager and assigns the result to dungeon.dungeonMap.
 */
package org.pelreren.ersha.dungeon.internal.script.init

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister
class DungeonMapScript : BasicActionScript() {
    override val type = arrayOf(ScriptType.INIT)
    override val key: String = "setmap"
    override val description = ActionScriptDescription("设置地牢地图,地图应该提前放在 map 文件夹内")
        .type(*type)
        .sample("$$key{name=地牢地图} @init")
        .append("name", "地牢地图", true)
    /**
     * Stays null when the parameter is absent, and script then leaves dungeonMap untouched.
     */
    private var name: String? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // The name is kept exactly as given. The lookup waits until script, so it can use the
        // dungeon's team at that time.
        name = parameter["name"]
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        // The team leader (online) is told when the map is missing.
        name?.let { name ->
            dungeon.dungeonMap = DungeonPlus.mapManager.getMap(name, dungeon.team.leaderPlayer)
        }
    }

}
