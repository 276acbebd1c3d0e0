/*
 * Declares the dungeon lifecycle operations (start, end, leave, revive). It also provides default
 * helpers that route action and condition scripts to DungeonPlus.actionScriptManager. The helpers
 * build a cache key from the dungeon's name and the caller's cacheName, so identical script names
 * in different dungeons map to separate keys.
 */
package org.pelreren.ersha.dungeon.internal.dungeon

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType

interface DungeonImpl {

    /**
     * 开启副本
     *
     * @param edit 编辑模式
     */
    fun start(edit: Boolean = false): Boolean

    /**
     * 结束当前副本
     *
     * @param reward    是否发放奖励
     */
    public fun end(
        reward: Boolean,
        type: EndType
    )

    /**
     * 离开副本/退出队伍
     *
     * @param player 离开玩家
     */
    fun leave(player: Player)

    /**
     * 复活玩家
     *
     * @param player          复活玩家
     * @param defaultLocation 默认复活点选项
     * @param force           是否强制复活
     */
    fun revive(player: Player, defaultLocation: Boolean, force: Boolean)

    /**
     * Has no trigger entity and passes null to the overload below.
     */
    fun scriptHandle(
        cacheName: String, list: List<String>, dungeon: Dungeon,
        async: Boolean, types: List<ScriptType>
    ) = this.scriptHandle(cacheName, list, dungeon, null, async, types)

    /**
     * Builds the key as dungeonName#cacheName. For a dungeon named "castle" and cacheName
     * "start-action-script", the key is "castle#start-action-script". The trigger and async flag
     * are passed through unchanged.
     */
    fun scriptHandle(
        cacheName: String, list: List<String>, dungeon: Dungeon, trigger: Entity?,
        async: Boolean, types: List<ScriptType>
    ) = DungeonPlus.actionScriptManager.scriptHandle(
        "${dungeon.dungeonName}#$cacheName", list, dungeon, trigger, async, types
    )

    fun conditionScriptHandle(
        cacheName: String, list: List<String>, dungeon: Dungeon, types: List<ScriptType>
    ) = this.conditionScriptHandle("${dungeon.dungeonName}#$cacheName", list, dungeon, null, types)

    /**
     * Prefixes cacheName the same way. It passes null between the trigger and the script types.
     */
    fun conditionScriptHandle(
        cacheName: String, list: List<String>, dungeon: Dungeon, trigger: Entity?, types: List<ScriptType>
    ) = DungeonPlus.actionScriptManager.conditionScriptHandle(
        "${dungeon.dungeonName}#$cacheName", list, dungeon, trigger, null, types
    )
}
