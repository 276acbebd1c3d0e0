/*
 * Wraps Bukkit player and entity events as dungeon events. start() scans the two Bukkit event
 * packages, skips classes whose simple name contains any string in the matching filter list, and
 * registers a LOWEST-priority handler for each class that remains. Each handler ignores events in
 * dungeon edit worlds or outside common dungeon worlds, then looks up the dungeon through
 * DungeonPlus.dungeonManager and fires a DungeonPlayerEvent or DungeonEntityEvent carrying the
 * original event.
 */
package org.pelreren.ersha.dungeon.internal.listener.util

import org.bukkit.event.entity.EntityEvent
import org.bukkit.event.player.PlayerEvent
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.event.DungeonEntityEvent
import org.pelreren.ersha.dungeon.common.api.event.DungeonPlayerEvent
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.EventPriority
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.registerBukkitListener
import org.pelreren.ersha.dungeon.utils.ClassUtils

/**
 * 此类为监听部分Bukkit事件，并进行一层筛选后再分发
 */
class BukkitSingleListener {

    /**
     * Matching is by substring of the simple name, so one entry excludes every class whose name
     * contains it.
     */
    private val playerFilterList = listOf("AsyncPlayerPreLoginEvent", "PlayerLeashEntityEvent", "PlayerPreLoginEvent")
    private val entityFilterList = listOf("AsyncPlayerPreLoginEvent", "PlayerLeashEntityEvent")

    fun start() {
        ClassUtils.searchClass("org.bukkit.event.player")
            .filter { bukkitClass -> playerFilterList.none { bukkitClass.simpleName.contains(it) } }
            .forEach { bukkitClass ->
                registerBukkitListener(bukkitClass, EventPriority.LOWEST, true) {
                    // Every class found under the player package is taken to be a PlayerEvent
                    // subtype.
                    val event = it as PlayerEvent

                    // Edit-world events are dropped before the common-world check, so they are
                    // never dispatched.
                    if (DungeonPlus.dungeonManager.isDungeonEditWorld(event.player)) return@registerBukkitListener
                    if (!DungeonPlus.dungeonManager.isCommonDungeonWorld(event.player)) return@registerBukkitListener

                    val dungeon: Dungeon = DungeonPlus.dungeonManager.getDungeon(event.player) ?: return@registerBukkitListener
                    // The original event's async flag is passed on so the wrapper reports the same
                    // thread context.
                    DungeonPlayerEvent(dungeon, event, event.isAsynchronous).call()
                }
            }

        ClassUtils.searchClass("org.bukkit.event.entity")
            .filter { bukkitClass -> entityFilterList.none { bukkitClass.simpleName.contains(it) } }
            .forEach { bukkitClass ->
                registerBukkitListener(bukkitClass, EventPriority.LOWEST, true) {
                    val event = it as EntityEvent

                    if (DungeonPlus.dungeonManager.isDungeonEditWorld(event.entity)) return@registerBukkitListener
                    if (!DungeonPlus.dungeonManager.isCommonDungeonWorld(event.entity)) return@registerBukkitListener

                    // The dungeon is found by the entity's world, while player events are looked
                    // up by the player.
                    val dungeon: Dungeon = DungeonPlus.dungeonManager.getDungeon(event.entity.world) ?: return@registerBukkitListener
                    DungeonEntityEvent(dungeon, event, event.isAsynchronous).call()
                }
            }
    }

}
