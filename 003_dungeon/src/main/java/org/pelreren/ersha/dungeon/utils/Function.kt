/*
 * Shorthand extensions for events, dungeon leaders and list conversion.
 */
package org.pelreren.ersha.dungeon.utils

import org.bukkit.Bukkit
import org.bukkit.event.Event
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.util.asList

fun Event.call() = Bukkit.getPluginManager().callEvent(this)

fun Dungeon.getLeaderName() = team.leader.name

/**
 * Null gives a new empty list; anything else goes through asList and is cast unchecked.
 */
fun <T> Any?.asMutableList(): MutableList<T> = if (this != null) this.asList() as MutableList<T> else mutableListOf()
