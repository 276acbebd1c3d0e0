/*
 * Per-dungeon key/value store backed by one mutable map, with a nested ContentMeta offering the
 * same put, remove and getOrDefault operations. revive and deaths are seeded into data at
 * construction under "revive-setting" and "deaths", so each property refers to the same map object
 * as its entry.
 */
package org.pelreren.ersha.dungeon.internal.dungeon

import java.util.UUID

import org.bukkit.Location
import org.pelreren.ersha.dungeon.utils.SourcePair

class DungeonMeta {

    class ContentMeta {
        var data: MutableMap<Any, Any> = mutableMapOf()

        fun remove(key: Any) {
            data.remove(key)
        }

        fun put(key: Any, value: Any) {
            data[key] = value
        }

        @Suppress("UNCHECKED_CAST")
        inline fun <reified Type : Any> getOrDefault(key: Any, block: () -> Type): Type = data.computeIfAbsent(key) { block() } as Type
    }

    var data: MutableMap<Any, Any> = mutableMapOf()

    /**
     * Declared after data so the map exists when this initializer runs. On a fresh instance this
     * stores revive true, number 3 and death-location true.
     */
    var revive: MutableMap<String, Any> = data.computeIfAbsent("revive-setting") { mutableMapOf(
        "revive" to true,
        "number" to 3,
        "death-location" to true
    ) } as MutableMap<String, Any>
    var deaths: MutableMap<UUID, SourcePair<Int, Location>> = data.computeIfAbsent("deaths") { mutableMapOf<UUID, SourcePair<Int, Location>>() } as MutableMap<UUID, SourcePair<Int, Location>>

    fun remove(key: Any) {
        data.remove(key)
    }

    fun put(key: Any, value: Any) {
        data[key] = value
    }

    /**
     * The first lookup of a missing key stores the block's result, and later calls return that
     * stored value. Because Type is reified, a stored value of a different type throws
     * ClassCastException here.
     */
    @Suppress("UNCHECKED_CAST")
    inline fun <reified Type : Any> getOrDefault(key: Any, block: () -> Type): Type = data.computeIfAbsent(key) { block() } as Type
}
