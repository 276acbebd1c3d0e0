/*
 * Wraps an Adyeshach entity. spawn waits 20 ticks, then clones the template entity with the same
 * id into the public temporary manager. It makes every team player a viewer and records the
 * wrapper in the shared map so that delete can find it.
 */
package org.pelreren.ersha.dungeon.internal.script.plugin.npc

import ink.ptms.adyeshach.api.AdyeshachAPI
import ink.ptms.adyeshach.common.entity.EntityInstance
import ink.ptms.adyeshach.common.entity.manager.Manager
import org.bukkit.Location
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit

class AdyeshachNpc(private val id: String, val dungeon: Dungeon, var data: MutableMap<String, Npc>) : Npc {
    var npc: EntityInstance? = null
    private val temporary: Manager = AdyeshachAPI.getEntityManagerPublicTemporary()
    /**
     * Must match the key that DungeonNpcScript builds for delete.
     */
    private val cacheId by lazy { "${dungeon.dungeonUuid}#NPC#$id" }

    override fun spawn(location: Location) {
        submit(delay = 20L) {
            npc = AdyeshachAPI.getEntityFromId(id)?.clone(id, location, temporary)?.apply {
                dungeon.team.getPlayers(PlayerStateType.ALL).forEach { addViewer(it) }
            }
            // Only a successful clone is recorded; a failure is just logged to the console.
            if (npc != null) {
                data[cacheId] = this@AdyeshachNpc
                npc?.teleport(location)
                npc?.respawn()
            } else {
                console().sendMessage("§f地牢 §6${dungeon.dungeonName} §f生成 §6Adyeshach §f对象时异常 ($id)")
            }
        }
    }

    override fun destroy() {
        // npc is null until the delayed task has cloned the entity.
        npc?.remove()
    }
}
