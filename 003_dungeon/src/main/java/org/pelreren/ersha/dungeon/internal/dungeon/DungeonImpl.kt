/*
 * Contract for a running dungeon: start, end, leave and revive, plus default script helpers that
 * delegate to the plugin's actionScriptManager. Each helper builds its cache key as
 * "<dungeonName>#<cacheName>", so the same cacheName used in two dungeons gives two distinct keys.
 * The overloads without a trigger pass null as the triggering entity.
 */
package org.pelreren.ersha.dungeon.internal.dungeon

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType

interface DungeonImpl {

    /**
     * edit defaults to false, so a plain start() call is a non-edit start.
     */
    fun start(edit: Boolean = false): Boolean

    fun end(reward: Boolean, type: EndType)

    fun leave(player: Player)

    fun revive(player: Player, defaultLocation: Boolean, force: Boolean)

    fun scriptHandle(
        cacheName: String,
        list: List<String>,
        dungeon: Dungeon,
        async: Boolean,
        types: List<ScriptType>,
    ) {
        // Forwards to the full overload with no triggering entity.
        scriptHandle(cacheName, list, dungeon, null, async, types)
    }

    fun scriptHandle(
        cacheName: String,
        list: List<String>,
        dungeon: Dungeon,
        trigger: Entity?,
        async: Boolean,
        types: List<ScriptType>,
    ) {
        DungeonPlus.actionScriptManager.scriptHandle(
            "${dungeon.dungeonName}#$cacheName",
            list,
            dungeon,
            trigger,
            async,
            types
        )
    }

    fun conditionScriptHandle(
        cacheName: String,
        list: List<String>,
        dungeon: Dungeon,
        types: List<ScriptType>,
    ): Boolean {
        return conditionScriptHandle("${dungeon.dungeonName}#$cacheName", list, dungeon, null, types)
    }

    fun conditionScriptHandle(
        cacheName: String,
        list: List<String>,
        dungeon: Dungeon,
        trigger: Entity?,
        types: List<ScriptType>,
    ): Boolean {
        // The boolean from the condition check is returned unchanged.
        return DungeonPlus.actionScriptManager.conditionScriptHandle(
            "${dungeon.dungeonName}#$cacheName",
            list,
            dungeon,
            trigger,
            null,
            types
        )
    }
}
