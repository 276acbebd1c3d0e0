/*
 * Stores arbitrary per-team values under any key, creating each one only on its first lookup.
 */
package org.pelreren.ersha.dungeon.common.team

class TeamMate {

    val mate: MutableMap<Any, Any> = linkedMapOf()

    /**
     * The cast is unchecked, so reading a key under a different type fails at the caller.
     */
    inline fun <reified Type : Any> getOrDefault(key: Any, crossinline block: () -> Type): Type {
        @Suppress("UNCHECKED_CAST")
        return mate.computeIfAbsent(key) { block.invoke() } as Type
    }
}
