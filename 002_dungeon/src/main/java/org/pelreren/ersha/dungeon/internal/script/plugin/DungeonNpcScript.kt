/*
 * Defines the "npc" dungeon action script, which spawns or deletes a plugin NPC. init parses the
 * parameters into fields and must run before script, which reads them. script picks an Adyeshach
 * or Citizens wrapper for spawning. All wrappers of one dungeon share a map kept in the dungeon
 * metadata under "dungeon-npc". Each wrapper adds itself to that map under the dungeon UUID,
 * "#NPC#" and the id, and delete finds it there by the same key.
 */
package org.pelreren.ersha.dungeon.internal.script.plugin

import org.bukkit.Location
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.script.plugin.npc.AdyeshachNpc
import org.pelreren.ersha.dungeon.internal.script.plugin.npc.CitizenNpc
import org.pelreren.ersha.dungeon.internal.script.plugin.npc.Npc

@AutoRegister(softDependPlugin = ["Adyeshach", "Citizens"])
class DungeonNpcScript : BasicActionScript(true) {
    override val type = arrayOf(ScriptType.DUNGEON)
    override val key = "npc"
    override val description = ActionScriptDescription("召唤 Adyeshach/Citizens 插件 NPC")
        .type(*this.type)
        .sample("\$npc{type=c;id=test;operation=spawn;location=X,Y,Z} @dungeon")
        .append("type", "NPC插件 §cA§7(Adyeshach) §cC§7(Citizens)", true)
        .append("id", "NPC", true)
        .append("operation", "spawn(生成)/delete(删除)", true)
        .append("location", "生成位置(删除操作可不填)", false)
    private var npc: Npc.NpcType = Npc.NpcType.C
    private var id: String? = null
    private var operation: String = "spawn"
    private var location: Location? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // The type defaults to "c" and is upper-cased before valueOf, so "a" selects NpcType.A. A
        // value that names no enum constant makes valueOf throw IllegalArgumentException.
        npc = Npc.NpcType.valueOf((parameter["type"] ?: "c").toUpperCase())
        id = parameter["id"]
        operation = parameter["operation"] ?: "spawn"
        // Stays null when absent, which only a delete can tolerate.
        location = parameter["location"]?.toLocation(dungeon.dungeonWorld)
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        // Without an id, neither operation runs.
        id ?: return
        // The map is created on first use and then shared by every npc script run in this dungeon.
        val data: MutableMap<String, Npc> = dungeon.dungeonMeta.data.computeIfAbsent("dungeon-npc", DungeonNpcScriptScriptInlinedGetOrDefaultClosure()) as MutableMap<String, Npc>
        when (operation.lowercase()) {
            "spawn" -> {
                // Any type other than A, including the default C, goes to Citizens.
                if (npc == Npc.NpcType.A) {
                    // A spawn requires the location parameter; if it is missing, the !! throws.
                    AdyeshachNpc(id!!, dungeon, data).spawn(location!!)
                } else {
                    CitizenNpc(id!!, dungeon, data).spawn(location!!)
                }
            }
            "delete" -> data["${dungeon.dungeonUuid}#NPC#$id"]?.destroy()
        }
    }
}
