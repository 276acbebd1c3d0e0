/*
 * Keeps one dungeon content's interact scripts, grouped by upper-cased type and then by script
 * name, plus a list per type of the scripts that are currently armed. load and create fill the
 * group map from YAML configurations, cloning the registered component for each script type.
 * operation moves a script into or out of the armed list and fires a start or end event. trigger
 * checks a type's armed scripts against an entity. The armed map is lateinit and is set in clone:
 * operation returns early if it is unset, but trigger would throw.
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact

import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.plugin.Plugin
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.common.api.event.DungeonEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonInteractEvent
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Type
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

class DungeonInteract(val content: DungeonContent) : Cloneable {
    /**
     * Outer keys are upper-cased by getInteractScript. Object.clone is shallow, so a clone shares
     * this map with its source.
     */
    var interactScriptGroup: ConcurrentHashMap<String, ConcurrentHashMap<String, BasicInteractScript>> = ConcurrentHashMap()
    lateinit var runtimeInteractScript: ConcurrentHashMap<String, MutableList<BasicInteractScript>>

    fun trigger(type: String, dungeon: Dungeon, trigger: Entity?, vararg args: Any): Boolean {
        // Spectator players trigger nothing except the exact, case-sensitive type "Player_Death".
        if (type != "Player_Death" && trigger != null && trigger is Player && trigger.gameMode == GameMode.SPECTATOR) {
            return false
        }
        // Upper-casing means "player_death" and "PLAYER_DEATH" look up the same armed list.
        if (!runtimeInteractScript.containsKey(type.uppercase(Locale.getDefault()))) {
            return false
        }
        // Matching scripts are collected first, so end runs only after every armed script of the
        // type has been checked.
        val triggeredList = ArrayList<BasicInteractScript>()
        runtimeInteractScript[type.uppercase(Locale.getDefault())]?.forEach { interact ->
            if (interact.init(
                    dungeon,
                    trigger
                ).condition(dungeon, trigger, arrayOf(*args))
            ) {
                // A script whose autoTriggerScript is false still counts as triggered and still
                // gets end, but its script is not run here.
                if (interact.autoTriggerScript) {
                    interact.trigger(dungeon, trigger)
                }

                triggeredList.add(interact)
            }
        }
        for (interact in triggeredList) {
            interact.end(dungeon, this)
        }

        // Returns true when at least one script's condition held.
        return triggeredList.size >= 1
    }

    fun operation(dungeon: Dungeon, type: String, interactName: String, resetNumber: Boolean, method: String) {
        if (!this::runtimeInteractScript.isInitialized) {
            return
        }
        // A per-dungeon list of script names is created on first use; a name in it blocks START.
        // resetNumber removes the name so the script can start again.
        val triggerList = (dungeon.dungeonMeta.data.computeIfAbsent("interact-script", DungeonInteractOperationInlinedGetOrDefaultClosure()) as MutableList<String>)
        if (resetNumber) {
            triggerList.remove(interactName)
        }

        val interactList = getInteractScript(type)
        if (!interactList.containsKey(interactName)) {
            return
        }
        val interact = interactList[interactName]!!


        val runtimeList = getRuntimeInteractScript(type)
        // START is matched case-insensitively, and any other method value stops the script.
        when (method.uppercase(Locale.getDefault())) {
            "START" -> {
                // A script that is already armed, or whose name is recorded for this dungeon, is
                // not added twice.
                if (runtimeList.contains(interact) || triggerList.contains(interactName)) {
                    return
                }
                getRuntimeInteractScript(type).add(interact)
                DungeonEvent(dungeon, DungeonInteractEvent.Start(dungeon, interact)).call(false)
            }

            else -> {
                if (!runtimeList.contains(interact)) {
                    return
                }
                getRuntimeInteractScript(type).remove(interact)
                DungeonEvent(dungeon, DungeonInteractEvent.End(dungeon, interact)).call(false)
            }
        }
    }

    fun load(script: Configuration) {
        // A configuration with no "type" key is skipped silently.
        val id = script.getString("type") ?: return

        val interact = try {
            // An unknown id makes !! throw, and the catch below logs it and returns. Cloning gives
            // each loaded script its own instance of the component.
            DungeonPlus.componentManager.interactScriptComponent[id.uppercase(Locale.getDefault())]!!
                .clone() as BasicInteractScript
        } catch (ignored: NullPointerException) {
            console().sendMessage("[DungeonPlus] 获取 ${BasicInteractScript::class.java.simpleName} 类组件ID [$id] 不存在")
            null
        } ?: return

        val interactList = getInteractScript(id)
        val obj = interact.loadScript(script)
        // The key is the name returned by loadScript, not the file name, so a later script with
        // the same name replaces the earlier one.
        interactList[obj.name] = obj
    }

    fun delete(type: String, interactName: String) {
        val interactList = getInteractScript(type)
        val interact = interactList[interactName]
        // Throws if the name is unknown or the script has no file.
        val file = interact!!.script.file!!
        interactList.remove(interactName)
        // The entry is removed at once, but the file is deleted 20 server ticks later.
        Bukkit.getScheduler().runTaskLater(DungeonPlus.plugin as Plugin, Runnable { file.delete() }, 20L)
    }

    fun create(type: String, interactName: String) {
        val interact = try {
            DungeonPlus.componentManager.interactScriptComponent[type.uppercase(Locale.getDefault())]!!
                .clone() as BasicInteractScript
        } catch (ignored: NullPointerException) {
            console().sendMessage("[DungeonPlus] 获取 ${BasicInteractScript::class.java.simpleName} 类组件ID [$type] 不存在")
            null
        } ?: return

        // An existing file at content.path/interact/<name>.yml stops creation with a language
        // message.
        val file = File(content.path, "interact/${interactName}.yml")
        if (file.exists()) {
            console().sendLang("command.edit.error", interactName)
            return
        }
        file.createNewFile()

        // Writes the type, first=false, each component parameter under "parameter.<key>" and an
        // empty script list, saves, then registers the script through load.
        val script = Configuration.loadFromFile(file, Type.YAML)
        script.set("type", type)
        script.set("first", false)
        interact.parameter.forEach { pair ->
            script.set("parameter.${pair.first}", pair.second)
        }
        script.set("script", ArrayList<Any>())
        script.saveToFile()

        load(script)
    }


    private fun getInteractScript(type: String): ConcurrentHashMap<String, BasicInteractScript> {
        return interactScriptGroup.computeIfAbsent(type.uppercase(Locale.getDefault())) { ConcurrentHashMap<String, BasicInteractScript>() }
    }

    private fun getRuntimeInteractScript(type: String): MutableList<BasicInteractScript> {
        return runtimeInteractScript.computeIfAbsent(type.uppercase(Locale.getDefault())) { ArrayList<BasicInteractScript>() }
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): DungeonInteract {
        val interact = super.clone() as DungeonInteract
        // The clone gets a fresh, empty armed map, so armed scripts stay per instance while the
        // definitions remain shared.
        interact.runtimeInteractScript = ConcurrentHashMap()
        return interact
    }
}
