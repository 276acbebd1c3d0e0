/*
 * Spawns a copy of an Adyeshach entity found by id and shows it to the dungeon team's players. It
 * records itself in the shared map under cacheId so a delete can find it.
 */
package org.pelreren.ersha.dungeon.internal.script.plugin.npc

import ink.ptms.adyeshach.api.AdyeshachAPI
import ink.ptms.adyeshach.common.entity.EntityInstance
import org.bukkit.Bukkit
import org.bukkit.Location
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

internal class AdyNpc(
    private val id: String,
    val dungeon: Dungeon,
    var data: MutableMap<String, Npc>
) : Npc {

    lateinit var npc: EntityInstance

    val cacheId by lazy {
        dungeon.dungeonUuid.toString() + "-A-Npc-" + id
    }

    override fun spawn(location: Location) {
        // The clone and the map write run as a task on the server main thread, so the entry
        // appears only after that task runs.
        Bukkit.getScheduler().callSyncMethod(DungeonPlus.instance.plugin) {
            npc = AdyeshachAPI.getEntityFromId(id)?.clone(id, location, AdyeshachAPI.entityManagerPublicTemporary)!!.apply {
                dungeon.team.getPlayers(PlayerStateType.ALL).forEach { addViewer(it) }
            }
            data[cacheId] = this
        }
    }

    override fun destroy() {
        // Valid only after the spawn task has set npc; an earlier call throws because the lateinit
        // is unset.
        npc.remove()
    }

}
