/*
 * Holds a dungeon's runtime metadata in a loosely typed map, along with two string-to-count maps.
 * The deaths and revive fields are seeded into data under their keys at construction. They
 * therefore refer to the same map objects as those entries until either side is reassigned.
 */
package org.pelreren.ersha.dungeon.internal.dungeon

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Location
import org.pelreren.ersha.dungeon.utils.SourcePair

@Suppress("UNCHECKED_CAST")
class DungeonMeta {

    class ContentMeta {
        var data: MutableMap<Any, Any> = mutableMapOf()
        fun remove(key: Any) {
            data.remove(key)
        }

        fun put(key: Any, value: Any) {
            data[key] = value
        }

        /**
         * The block runs only when the key is absent, and its result is stored. A stored value of
         * another type makes the reified cast throw ClassCastException.
         */
        inline fun <reified Type : Any> getOrDefault(key: Any, crossinline block: () -> Type): Type {
            return data.computeIfAbsent(key) { block() } as Type
        }
    }

    var data: MutableMap<Any, Any> = mutableMapOf()
    var monsterAnnal: ConcurrentHashMap<String, Int> = ConcurrentHashMap()
    var monsterAnnalPersistent = ConcurrentHashMap<String, Int>()
    var deaths: MutableMap<UUID, SourcePair<Int, Location>> =
        data.computeIfAbsent("deaths") { mutableMapOf<UUID, SourcePair<Int, Location>>() } as MutableMap<UUID, SourcePair<Int, Location>>
    /**
     * An existing revive-setting entry wins. Otherwise these defaults are stored and shared with
     * the field.
     */
    var revive: MutableMap<String, Any> = data.computeIfAbsent("revive-setting") {
        mutableMapOf(
            "revive" to true,
            "number" to 3,
            "death-location" to true
        )
    } as MutableMap<String, Any>

    fun remove(key: Any) {
        data.remove(key)
    }

    fun put(key: Any, value: Any) {
        data[key] = value
    }

    /**
     * This works the same as ContentMeta.getOrDefault, but on the dungeon-wide data map.
     */
    inline fun <reified Type : Any> getOrDefault(key: Any, crossinline block: () -> Type): Type {
        return data.computeIfAbsent(key) { block() } as Type
    }
}
