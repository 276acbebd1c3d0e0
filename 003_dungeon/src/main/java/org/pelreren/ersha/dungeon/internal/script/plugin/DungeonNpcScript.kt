/*
 * Spawns or removes a copy of an Adyeshach or Citizens NPC from a dungeon script. init parses the
 * parameter map into the four fields and returns this instance, so it must run before script,
 * which reads them. Spawned NPCs register themselves in a map stored in the dungeon's metadata
 * under "dungeon-npc", and delete looks them up there by dungeon UUID, type letter and id.
 */
package org.pelreren.ersha.dungeon.internal.script.plugin

import org.bukkit.Location
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.script.plugin.npc.AdyNpc
import org.pelreren.ersha.dungeon.internal.script.plugin.npc.CitizenNpc
import org.pelreren.ersha.dungeon.internal.script.plugin.npc.Npc

@AutoRegister(softDependPlugin = ["Adyeshach", "Citizens"])
class DungeonNpcScript : BasicActionScript(true) {

    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON)
    override val key: String = "npc"
    override val description = ActionScriptDescription("召唤 Adyeshach/Citizens 插件 NPC")
        .type(*type)
        .sample("\$npc{type=c;id=test;operation=spawn;location=X,Y,Z} @dungeon")
        .append("type", "NPC插件 §cA§7(Adyeshach) §cC§7(Citizens)", true)
        .append("id", "NPC", true)
        .append("operation", "spawn(生成)/delete(删除)", true)
        .append("location", "生成位置(删除操作可不填)", false)

    /**
     * These defaults, type C and operation spawn, apply when init gets no value.
     */
    private var npc: Npc.NpcType = Npc.NpcType.C
    private var id: String? = null
    private var operation: String = "spawn"
    private var location: Location? = null

    override fun init(dungeon: Dungeon, parameter: MutableMap<String, String>): DungeonActionScript {
        // The type text is upper-cased before the enum lookup, so "a" gives A; any value other
        // than a or c makes valueOf throw.
        npc = Npc.NpcType.valueOf((parameter["type"] ?: "c").toUpperCase())
        id = parameter["id"]
        operation = parameter["operation"] ?: "spawn"
        location = parameter["location"]?.toLocation(dungeon.dungeonWorld)
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        // With no id nothing happens, and an operation other than spawn or delete also does
        // nothing.
        if (id != null) {
            // Spawned NPCs of this dungeon, keyed by their cache id
            val data = dungeon.dungeonMeta.data.computeIfAbsent("dungeon-npc") { mutableMapOf<String, Npc>() } as MutableMap<String, Npc>
            when (operation.toLowerCase()) {
                "spawn" -> {
                    val npc = if(npc == Npc.NpcType.A) AdyNpc(id!!, dungeon, data) else CitizenNpc(id!!, dungeon, data)
                    // A spawn needs a location parameter; without one the !! throws.
                    npc.spawn(location!!)
                }
                "delete" -> {
                    // Rebuilds the cacheId the NPC class stored, e.g. type A and id test give
                    // "<uuid>-A-Npc-test"; a key with no entry destroys nothing.
                    val key = "${dungeon.dungeonUuid}-${npc.name}-Npc-${id}"
                    data[key]?.destroy()
                }
            }
        }
    }
}
