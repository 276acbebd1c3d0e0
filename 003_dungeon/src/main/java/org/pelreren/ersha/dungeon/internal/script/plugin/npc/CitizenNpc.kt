/*
 * Spawns a clone of a Citizens NPC at a given location and records itself in the shared map under
 * cacheId; destroy removes that clone.
 */
package org.pelreren.ersha.dungeon.internal.script.plugin.npc

import net.citizensnpcs.api.CitizensAPI
import net.citizensnpcs.api.event.DespawnReason
import net.citizensnpcs.api.event.SpawnReason
import net.citizensnpcs.api.npc.NPC
import net.citizensnpcs.api.npc.NPCRegistry
import org.bukkit.Location
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

internal class CitizenNpc(
    private val id: String,
    val dungeon: Dungeon,
    var data: MutableMap<String, Npc>
) : Npc {

    lateinit var npc: NPC

    private val register: NPCRegistry = CitizensAPI.getNPCRegistry()

    val cacheId by lazy {
        dungeon.dungeonUuid.toString() + "-C-Npc-" + id
    }

    override fun spawn(location: Location) {
        // The id must be integer text, or toInt throws NumberFormatException.
        npc = register.getById(id.toInt()).clone()
        npc.despawn(DespawnReason.PENDING_RESPAWN)
        npc.spawn(location, SpawnReason.RESPAWN)
        data[cacheId] = this
    }

    override fun destroy() {
        // This destroys the clone, not the source NPC it was copied from.
        npc.destroy()
    }

}
