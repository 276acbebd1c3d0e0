/*
 * Routes events from players and entities inside a dungeon to that dungeon's interact triggers,
 * each identified by a name such as "Break", "Walk" or "Kill". Each handler finds the dungeon,
 * then passes the relevant player, block, location, item, action or entity to trigger. For block
 * breaking and placing, the boolean that trigger returns decides whether the dungeon's own
 * blockBreak or blockPlace flag is consulted. Interaction start and end events keep a per-dungeon
 * map of particle borders, stored in the dungeon metadata under "interact-particle".
 */
package org.pelreren.ersha.dungeon.internal.listener.dungeon

import java.util.HashMap
import org.bukkit.Particle
import org.bukkit.event.block.Action
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.player.PlayerDropItemEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.event.DungeonEntityEvent
import org.pelreren.ersha.dungeon.common.api.event.DungeonEvent
import org.pelreren.ersha.dungeon.common.api.event.DungeonPlayerEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonInteractEvent
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit
import org.pelreren.ersha.dungeon.utils.particle.BorderAboutBlock

object DungeonInteractListener {

    @SubscribeEvent(ignoreCancelled = true)
    fun blockBreak(evt: org.bukkit.event.block.BlockBreakEvent) {
        val player = evt.player
        val dungeon = DungeonPlus.dungeonManager.getDungeon(player)
        // Players for whom isDungeonEditWorld is true are left to normal block handling.
        if (dungeon != null && !DungeonPlus.dungeonManager.isDungeonEditWorld(player)) {
            // When a Break trigger returns true, the break still happens but drops no items and no
            // experience.
            if (dungeon.dungeonContent.dungeonInteract.trigger("Break", dungeon, player, evt.block.location)) {
                evt.isDropItems = false
                evt.expToDrop = 0
            } else {
                // When no trigger handled it, the break is cancelled unless the dungeon's
                // blockBreak flag is true.
                evt.isCancelled = !dungeon.blockBreak
            }
        }
    }

    @SubscribeEvent(ignoreCancelled = true)
    fun blockPlace(evt: org.bukkit.event.block.BlockPlaceEvent) {
        val player = evt.player
        val dungeon = DungeonPlus.dungeonManager.getDungeon(player)
        if (dungeon != null && !DungeonPlus.dungeonManager.isDungeonEditWorld(player)) {
            // The item in hand is passed as well; only when the Place trigger returns false does
            // the blockPlace flag decide cancellation.
            if (!dungeon.dungeonContent.dungeonInteract.trigger(
                    "Place",
                    dungeon,
                    player,
                    evt.block.location,
                    evt.itemInHand
                )
            ) evt.isCancelled = !dungeon.blockPlace
        }
    }

    @SubscribeEvent(ignoreCancelled = true)
    fun playerMoveInteractScript(evt: org.bukkit.event.player.PlayerMoveEvent) {
        // Comparing blocks ignores head turns and moves within one block, so Walk and Area fire
        // once per block entered.
        if (evt.from.block == evt.to.block) {
            return
        }
        val dungeon = DungeonPlus.dungeonManager.getDungeon(evt.player)
        dungeon?.dungeonContent?.dungeonInteract?.trigger(
            "Walk",
            dungeon,
            evt.player,
            evt.to.block
        )
        // Area is fired with a null player, whereas Walk carries the player who moved.
        dungeon?.dungeonContent?.dungeonInteract?.trigger(
            "Area",
            dungeon,
            null,
            evt.to.block
        )
    }

    @SubscribeEvent(ignoreCancelled = true)
    fun player(evt: DungeonPlayerEvent) {
        val dungeon = evt.dungeon
        val event = evt.sourceEvent
        when (event) {
            is PlayerDropItemEvent -> {
                // The 40-tick pickup delay outlasts the 20-tick wait before the trigger by 20
                // ticks.
                event.itemDrop.pickupDelay = 40
                // Fire the drop trigger one second later, while the item cannot be picked up yet
                submit(delay = 20) {
                    dungeon.dungeonContent.dungeonInteract
                        .trigger("Player_Drop", dungeon, event.player, event.itemDrop)
                }
            }
            is PlayerInteractEvent -> if (event.action == Action.LEFT_CLICK_BLOCK || event.action == Action.RIGHT_CLICK_BLOCK) {
                dungeon.dungeonContent.dungeonInteract.trigger(
                    "Block_Interact",
                    dungeon,
                    event.player,
                    event.action,
                    event.clickedBlock.location
                )
            }
            is PlayerCommandPreprocessEvent -> dungeon.dungeonContent.dungeonInteract
                .trigger("Command", dungeon, event.player, event)
        }
    }

    @SubscribeEvent(ignoreCancelled = true)
    fun entity(evt: DungeonEntityEvent) {
        val dungeon = evt.dungeon
        val event = evt.sourceEvent
        when (event) {
            is EntityDeathEvent -> {
                // Kill fires only when a player got the kill and that player is not in an edit
                // world.
                event.entity.killer?.let {
                    if (!DungeonPlus.dungeonManager.isDungeonEditWorld(it)) {
                        dungeon.dungeonContent.dungeonInteract.trigger("Kill", dungeon, it, evt.entity)
                    }
                }
                // Entity_Death fires for every death, with or without a killer.
                dungeon.dungeonContent.dungeonInteract.trigger("Entity_Death", dungeon, null, evt.entity)
            }
        }
    }

    @SubscribeEvent(ignoreCancelled = true)
    fun interact(evt: DungeonEvent) {
        // When disabled, borders are neither added nor removed.
        val enable = DungeonPlus.pluginManager.interactParticle["enable"] as Boolean
        if (!enable) {
            return
        }
        val source = evt.sourceEvent
        when (source) {
            is DungeonInteractEvent.Start -> {
                // The configured name is uppercased before lookup, so "flame" resolves to FLAME;
                // valueOf throws for an unknown name.
                val particle = Particle.valueOf(DungeonPlus.pluginManager.interactParticle["type"].toString().uppercase())
                val interaction = source.interact.init(evt.dungeon, null)
                // Interactions without a location get no border.
                interaction.location?.let {
                    // Particle borders of active interactions, keyed by interaction name
                    val meta = evt.dungeon.dungeonMeta
                        .data.computeIfAbsent("interact-particle") { HashMap<String, BorderAboutBlock>() } as HashMap<String, BorderAboutBlock>
                    // A second start with the same interaction name replaces the earlier border.
                    meta[interaction.name] = BorderAboutBlock(it, particle)
                }
            }
            is DungeonInteractEvent.End -> {
                val interaction = source.interact.init(evt.dungeon, null)
                // Creating the map here as well lets End run before any Start; removing an absent
                // name changes nothing.
                val meta = evt.dungeon.dungeonMeta
                    .data.computeIfAbsent("interact-particle") { HashMap<String, BorderAboutBlock>() } as HashMap<String, BorderAboutBlock>
                meta.remove(interaction.name)
            }
        }
    }

}
