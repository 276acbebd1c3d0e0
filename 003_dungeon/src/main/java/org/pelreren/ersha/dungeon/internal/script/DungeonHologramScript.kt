/*
 * Creates, deletes or updates a named hologram group inside a dungeon, with registration tied to
 * the HolographicDisplays plugin. init stores the group name, the operation and an optional
 * location in the dungeon's world; script looks the group up in HologramManager and passes the
 * dungeon to the matching hologram call.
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
import org.pelreren.ersha.dungeon.internal.manager.extension.hologram.HologramManager

/**
 * @述:
 *  可配置全息图
 */
@AutoRegister(dependPlugin = ["HolographicDisplays"])
class DungeonHologramScript : BasicActionScript(true) {

    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON, ScriptType.TRIGGER_SELF)
    override val key: String = "hologram"
    override val description: ActionScriptDescription = ActionScriptDescription(
        "地牢全息操作"
    ).apply {
        type(*this@DungeonHologramScript.type)
        sample("\$hologram{name=example;operation=create/update/delete;location=X,Y,Z} @dungeon")
        append("name", "全息组", true)
        append("operation", "create(生成)/delete(删除)/update(更新)", true)
        append("location", "传送位置[X,Y,Z]", false)
    }

    private var name: String? = null
    private var operation: String? = null
    private var location: Location? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        this.name = parameter["name"].toString()
        this.operation = parameter["operation"].toString()
        // Stays null when no location is given, in which case a create operation does nothing.
        this.location = parameter["location"]?.toLocation(dungeon.dungeonWorld)
        return this
    }

    override fun script(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType) {
        if (name == null || operation == null) return
        // An unknown group name ends the script quietly.
        val holo = HologramManager.getHologram(name!!)?: return
        // Matching is exact and case-sensitive, so "Create" or any other word falls through with
        // no effect; create also passes the trigger, which may be null.
        when(operation) {
            "create" -> location?.let { holo.create(dungeon, it, trigger) }
            "delete" -> holo.delete(dungeon)
            "update" -> holo.update(dungeon)
        }
    }
}
