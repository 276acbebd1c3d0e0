/*
 * Reads an npc script's parameters into fields in init, then spawns or deletes a dungeon NPC
 * through the Adyeshach or Citizens wrapper in script. init must run first, because script reads
 * only those fields. NPCs are found through a per-dungeon map in the dungeon's metadata, keyed by
 * dungeon UUID plus "#NPC#" plus the NPC id.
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

@AutoRegister(
    softDependPlugin = ["Adyeshach", "Citizens"]
)
class DungeonNpcScript : BasicActionScript(true) {

    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON)
    override val key: String = "npc"
    override val description: ActionScriptDescription = ActionScriptDescription(
            "召唤 Adyeshach/Citizens 插件 NPC"
        ).type(*type).sample("\$npc{type=c;id=test;operation=spawn;location=X,Y,Z;yaw=0.0;pitch=0.0} @dungeon")
            .append("type", "NPC插件 §cA§7(Adyeshach) §cC§7(Citizens)", true)
            .append("id", "NPC_ID", true)
            .append("name", "NPC显示名", true)
            .append("operation", "spawn(生成)/delete(删除)", true)
            .append("location", "生成位置(删除操作可不填)", false)

    private var npc = Npc.NpcType.C
    private var id: String? = null
    private var name = ""
    private var operation = "spawn"
    private var location: Location? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // The type is upper-cased before valueOf, so "a" and "c" both match, and any other text
        // makes valueOf throw IllegalArgumentException.
        npc = Npc.NpcType.valueOf((parameter["type"] ?: "c").uppercase())
        id = parameter["id"]
        name = parameter["name"] ?: ""
        operation = parameter["operation"] ?: "spawn"
        // Yaw and pitch default to 0 and are applied only when a location was parsed. Non-numeric
        // text throws NumberFormatException.
        val yaw: Float = parameter["yaw"]?.toFloat() ?: 0F
        val pitch: Float = parameter["pitch"]?.toFloat() ?: 0F
        location = parameter["location"]?.toLocation(dungeon.dungeonWorld)?.also {
            it.yaw = yaw
            it.pitch = pitch
        }
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        // Without an id the script does nothing.
        id ?: return
        // Every npc script of this dungeon shares this map, so a delete can reach an NPC that an
        // earlier script spawned.
        val data = dungeon.dungeonMeta.data.computeIfAbsent("dungeon-npc", DungeonNpcScriptScriptInlinedGetOrDefaultClosure()) as MutableMap<String, Npc>
        // Operation is case-insensitive, and values other than spawn and delete do nothing.
        when (operation.lowercase()) {
            "spawn" -> {
                // Only type A selects Adyeshach, and every other type takes the Citizens path.
                if (npc == Npc.NpcType.A) {
                    val adyeshachNpc = AdyeshachNpc(id!!, dungeon, name, data)
                    adyeshachNpc.spawn(this.location!!)
                } else {
                    val citizenNpc = CitizenNpc(id!!, dungeon, data)
                    citizenNpc.spawn(this.location!!)
                }
            }

            "delete" -> {
                // With dungeon UUID U and id test the key is "U#NPC#test", and a missing entry is
                // skipped.
                data[dungeon.dungeonUuid.toString() + "#NPC#" + id]?.destroy()
            }
        }
    }

}
