/*
 * Wraps an Adyeshach entity for one dungeon NPC. spawn waits 20 ticks, then builds the entity,
 * shows it to the team and stores this wrapper in the shared map under cacheId.
 */
package org.pelreren.ersha.dungeon.internal.script.plugin.npc

import ink.ptms.adyeshach.api.AdyeshachAPI
import ink.ptms.adyeshach.common.entity.EntityInstance
import ink.ptms.adyeshach.common.entity.EntityTypes
import ink.ptms.adyeshach.common.entity.manager.Manager
import org.bukkit.Location
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit

class AdyeshachNpc(
    private val id: String,
    val dungeon: Dungeon,
    val name: String,
    var data: MutableMap<String, Npc>
) : Npc {

    private val temporary: Manager = AdyeshachAPI.getEntityManagerPublicTemporary()
    var npc: EntityInstance? = null

    override fun spawn(location: Location) {
        submit(delay = 20) {
            // An empty name clones the existing entity with this id; if none exists, npc stays
            // null and later npc calls are skipped.
            if (name.isEmpty()) {
                npc = AdyeshachAPI.getEntityFromId(id)?.clone(id, location, temporary)
            } else {
                npc = temporary.create(EntityTypes.PLAYER, location)
                npc?.setCustomName(name)
                npc?.isCustomNameVisible = true
            }
            // Only players in the team when the task runs become viewers.
            dungeon.team.getPlayers(PlayerStateType.ALL).forEach { player ->
                npc?.addViewer(player)
            }
            data[cacheId] = this@AdyeshachNpc
            npc?.teleport(location)
            npc?.respawn()
        }
    }

    /**
     * Must match the key DungeonNpcScript uses for delete.
     */
    private val cacheId by lazy {
        dungeon.dungeonUuid.toString() + "#NPC#" + id
    }

    /**
     * Does nothing before the delayed spawn runs.
     */
    override fun destroy() {
        npc?.delete()
    }

}
