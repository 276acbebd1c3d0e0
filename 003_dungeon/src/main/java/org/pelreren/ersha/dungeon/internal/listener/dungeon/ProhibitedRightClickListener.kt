/*
 * Cancels projectile launches and item interactions inside a dungeon when the projectile's entity
 * type name or the held item's material name is in the plugin manager's right-click ban list, and
 * tells the player with one shared language key. Each handler unwraps the Bukkit event carried by
 * a dungeon wrapper event and ignores every other kind.
 */
package org.pelreren.ersha.dungeon.internal.listener.dungeon

import org.bukkit.entity.Player
import org.bukkit.event.entity.ProjectileLaunchEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.event.DungeonEntityEvent
import org.pelreren.ersha.dungeon.common.api.event.DungeonPlayerEvent
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

object ProhibitedRightClickListener {

    @SubscribeEvent
    fun projectile(evt: DungeonEntityEvent) {
        val event = evt.sourceEvent

        if (event !is ProjectileLaunchEvent) {
            return
        }

        val entity = event.entity.shooter
        // A null shooter, or a shooter that is not a player such as a mob, fails this check, so
        // its launches are never blocked.
        if (entity !is Player) {
            return
        }

        if (PluginManager.DEBUG) println("[DEBUG] 抛射物类型: ${event.entity.type.name}")
        val contains = DungeonPlus.pluginManager.dungeonItemRightClickBan.contains(event.entity.type.name)
        if (contains) entity.sendLang("dungeon-game-right-bnd")
        // The cancel flag is assigned on every launch, so an allowed projectile gets false and any
        // earlier cancel is cleared.
        event.isCancelled = contains
    }

    @SubscribeEvent
    fun item(evt: DungeonPlayerEvent) {
        val event = evt.sourceEvent

        // hasItem() guards the nullable event.item; the click action is not checked, so any
        // interaction with an item in hand reaches the ban lookup.
        if (event !is PlayerInteractEvent || !event.hasItem()) {
            return
        }

        val item = event.item
        if (PluginManager.DEBUG) println("[DEBUG] 右键物品类型: ${item.type.name}")
        val contains = DungeonPlus.pluginManager.dungeonItemRightClickBan.contains(item.type.name)
        if (contains) event.player.sendLang(
            "dungeon-game-right-bnd"
        )
        // As with projectiles, assigning false here also clears a cancel that an earlier handler
        // set.
        event.isCancelled = contains
    }
}
