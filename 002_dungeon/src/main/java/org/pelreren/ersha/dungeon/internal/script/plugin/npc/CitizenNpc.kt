/*
 * Wraps a Citizens NPC. spawn clones the registry NPC whose numeric id equals the given id,
 * respawns the clone at the location and records it in the shared map. destroy removes the clone.
 */
package org.pelreren.ersha.dungeon.internal.script.plugin.npc

import net.citizensnpcs.api.CitizensAPI
import net.citizensnpcs.api.event.DespawnReason
import net.citizensnpcs.api.event.SpawnReason
import net.citizensnpcs.api.npc.NPC
import org.bukkit.Location
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

class CitizenNpc(private val id: String, val dungeon: Dungeon, var data: MutableMap<String, Npc>) : Npc {
    lateinit var npc: NPC
    private val register = CitizensAPI.getNPCRegistry()
    private val cacheId by lazy { "${dungeon.dungeonUuid}#NPC#$id" }

    override fun spawn(location: Location) {
        // A non-numeric id makes toInt throw NumberFormatException.
        npc = register.getById(id.toInt()).clone()
        npc.despawn(DespawnReason.PENDING_RESPAWN)
        npc.spawn(location, SpawnReason.RESPAWN)
        data[cacheId] = this
    }

    override fun destroy() {
        // npc is lateinit, so calling this before spawn throws.
        npc.destroy()
    }
}
