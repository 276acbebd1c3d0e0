/*
 * Parses one action-script line into a key, target areas, parameters and a type, then runs it for
 * a dungeon. A line is either Kether source marked "kether:" or the key of a registered
 * DungeonActionScript component. The constructor decides which it is and fixes the fields, and
 * trigger dispatches on that choice. With areas, the script runs once per player found in each
 * area; otherwise it runs once with the triggering entity. Placeholders are resolved on each
 * trigger call, not at parse time.
 */
package org.pelreren.ersha.dungeon.common.api.component.script.parameter

import org.bukkit.Bukkit
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.api.util.DungeonPlaceholderAPI
import org.pelreren.ersha.dungeon.common.api.util.DungeonScriptAPI
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.module.kether.KetherShell
import org.pelreren.ersha.dungeon.utils.getLeaderName
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

class ActionScriptLine(val line: String? = null) {
    var key: String = DungeonScriptAPI.getScriptKey(line)
    var type: ScriptType = ScriptType.DUNGEON
    var area: List<String> = emptyList()
    var parameter: Map<String, String> = emptyMap()
    var placeholder: Boolean = DungeonPlaceholderAPI.contains(line)
    /**
     * Set once in init from whether the key held "kether:". It chooses between component dispatch
     * and KetherShell evaluation.
     */
    private val kether: Boolean

    init {
        val isKether = key.contains("kether:")
        if (isKether) {
            // Kether lines look like "kether:<script> ~<areas>", the areas optional
            if (key.contains(" ~")) area = DungeonScriptAPI.getScriptArea(key.split(" ~").last(), false)
            // Strips the marker and the area suffix, so "kether:tell 1 ~a" becomes "tell 1 ~a" and
            // then "tell 1".
            key = key.split("kether:")[1].split(" ~")[0]
        } else {
            type = DungeonScriptAPI.getScriptType(line)
            area = DungeonScriptAPI.getScriptArea(line)
            parameter = DungeonScriptAPI.getScriptParams(line)
        }
        // A list that holds "@all" in either case collapses to the single "@ALL" marker, so every
        // team player runs once and other named areas are dropped.
        if (area.contains("@all") || area.contains("@ALL")) {
            area = listOf("@ALL")
        }
        kether = isKether
    }


    /**
     * Without placeholders the parsed map is returned as is. A failed substitution throws through
     * error with a localized message naming the parameter key.
     */
    fun getParameter(dungeon: Dungeon, trigger: Entity? = null): Map<String, String> =
        if (placeholder) {
            parameter.map {
                it.key to try {
                    DungeonPlaceholderAPI.requestLink(dungeon, it.value, trigger, type, true)
                } catch (e: Exception) {
                    error(
                        console().asLangText(
                            "dungeon-runtime-error", dungeon.getLeaderName(), dungeon.dungeonName,
                            "地牢占位符 ${it.key} 替换异常"
                        )
                    )
                }
            }.toMap()
        } else parameter

    fun trigger(dungeon: Dungeon, trigger: Entity? = null) {
        if (type == ScriptType.SYSTEM) return
        val action =
            if (!kether) DungeonPlus.componentManager.getComponent(key, DungeonActionScript::class.java)?.init(dungeon, getParameter(dungeon, trigger)) else null
        if (area.isNotEmpty()) {
            area.forEach area@{
                val players =
                    if (it == "@ALL") dungeon.team.getPlayers(PlayerStateType.ALL) else dungeon.dungeonArea?.getDungeonArea(
                        it
                    )?.players
                players?.forEach {
                    if (!kether && action != null) {
                        // mandatorySync actions are queued onto the Bukkit main thread. The
                        // returned future is discarded, so this call does not wait for the script.
                        if (action.mandatorySync) {
                            Bukkit.getScheduler().callSyncMethod(DungeonPlus.plugin) {
                                // In area mode each player becomes the trigger with TRIGGER_SELF,
                                // in place of the original trigger and line type.
                                action.script(dungeon, it, ScriptType.TRIGGER_SELF)
                            }
                        } else action.script(dungeon, it, ScriptType.TRIGGER_SELF)
                    } else if (kether) runKether(dungeon, it, ScriptType.TRIGGER_SELF)
                }
            }
        } else if (!kether && action != null) {
            if (action.mandatorySync) {
                Bukkit.getScheduler().callSyncMethod(DungeonPlus.plugin) {
                    action.script(dungeon, trigger, type)
                }
            } else action.script(dungeon, trigger, type)
        } else if (kether) runKether(dungeon, trigger, type)
    }

    private fun runKether(dungeon: Dungeon, trigger: Entity?, type: ScriptType) {
        val world = dungeon.dungeonWorld.name
        // The source is substituted on each run, so it can depend on the current trigger.
        val line = if (placeholder) DungeonPlaceholderAPI.requestLink(
            dungeon, key, trigger, type
        ) else key
        KetherShell.eval(line, sender = trigger?.adaptCommandSender()) {
            if (trigger != null) sender = trigger.adaptCommandSender()
            // Exposes the dungeon world's name to the script as the variable "@dungeon".
            rootFrame().variables().set("@dungeon", world)
        }
    }
}
