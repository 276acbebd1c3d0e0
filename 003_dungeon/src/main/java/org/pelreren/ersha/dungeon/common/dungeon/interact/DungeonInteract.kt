/*
 * Holds a dungeon's interact scripts, keyed by upper-cased type, in two tiers: a catalogue loaded
 * from YAML configurations and a runtime list of the scripts that are active. load and create fill
 * the catalogue. operation moves a catalogued script into or out of the runtime list and fires
 * Start or End events. trigger runs the active scripts of a type for an entity.
 * runtimeInteractScript must be assigned, as clone does, before trigger is called.
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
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
     * Catalogue of scripts: the outer key is the upper-cased type and the inner key is the script
     * name; a clone shares this map because Object.clone copies shallowly.
     */
    var interactScriptGroup: ConcurrentHashMap<String, ConcurrentHashMap<String, BasicInteractScript>> = ConcurrentHashMap()
    /**
     * Active scripts per upper-cased type; each clone gets its own map.
     */
    lateinit var runtimeInteractScript: ConcurrentHashMap<String, MutableList<BasicInteractScript>>
    
    /**
     * Returns true only when at least one active script passed its condition; a spectator player
     * is skipped unless type is exactly "Player_Death", a case-sensitive comparison unlike the
     * upper-cased lookup below.
     */
    fun trigger(type: String, dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        if (type != "Player_Death") {
            if (trigger != null) {
                if (trigger is Player) {
                    if (trigger.gameMode == GameMode.SPECTATOR) {
                        return false
                    }
                }
            }
        }
        if (runtimeInteractScript.containsKey(type.toUpperCase())) {
            // Matches are collected first and ended only after the loop, so every condition is
            // checked before any end call runs.
            val interactFinishList = ArrayList<BasicInteractScript>()
            runtimeInteractScript[type.toUpperCase()]?.forEach {
                if (it.init(dungeon, trigger).condition(dungeon, trigger, args)) {
                    // A matching script counts as finished even when autoTriggerScript is false
                    // and trigger is not called.
                    if (it.autoTriggerScript)
                        it.trigger(dungeon, trigger)
                    interactFinishList.add(it)
                }
            }
            interactFinishList.forEach {
                it.end(dungeon, this)
            }
            return interactFinishList.size >= 1
        }
        return false
    }
    
    /**
     * Does nothing until the runtime map exists; "START" in any case activates, and any other
     * method deactivates.
     */
    fun operation(dungeon: Dungeon, type: String, interactName: String, resetNumber: Boolean, method: String) {
        if (!::runtimeInteractScript.isInitialized) {
            return
        }
        // Names recorded in the dungeon's "interact-script" list block START, and resetNumber
        // clears a name so it can start again.
        val triggerList = dungeon.dungeonMeta.data.computeIfAbsent("interact-script") { ArrayList<String>() } as MutableList<String>
        if (resetNumber) {
            triggerList.remove(interactName)
        }
        val interactList = getInteractScript(type)
        if (interactList.containsKey(interactName)) {
            val interact = interactList[interactName]!!
            when (method.toUpperCase()) {
                "START" -> {
                    // Both checks keep a script from being added twice or firing Start twice.
                    if (!getRuntimeInteractScript(type).contains(interact)
                        && !triggerList.contains(interactName)
                    ) {
                        getRuntimeInteractScript(type).add(interact)
                        DungeonEvent(dungeon, DungeonInteractEvent.Start(dungeon, interact)).call(false)
                    }
                }
                
                else -> {
                    // End fires only for a script that was actually active.
                    if (getRuntimeInteractScript(type).contains(interact)) {
                        getRuntimeInteractScript(type).remove(interact)
                        DungeonEvent(dungeon, DungeonInteractEvent.End(dungeon, interact)).call(false)
                    }
                }
            }
        }
        
    }
    
    /**
     * A missing "type" returns silently. An unregistered type makes the !! throw, which is logged,
     * and nothing is stored. A script with an existing name replaces the old one.
     */
    fun load(script: Configuration) {
        val type = script.getString("type") ?: return
        val interactComponent = try {
            DungeonPlus.componentManager.interactScriptComponent[type.toUpperCase()]!!.clone()
        } catch (ex: NullPointerException) {
            console().sendMessage("[DungeonPlus] 获取 ${BasicInteractScript::class.java.simpleName} 类组件ID [$type] 不存在")
            null
        } ?: return
        val interact = interactComponent.loadScript(script)
        getInteractScript(type)[interact.name] = interact
    }
    
    fun delete(type: String, interactName: String) {
        val interactList = getInteractScript(type)
        // The name must exist with a backing file, or the !! throws before anything is removed.
        val file = interactList[interactName]?.script!!.file!!
        interactList.remove(interactName)
        // The catalogue entry goes at once and the file 20 ticks later; the runtime list is left
        // untouched.
        Bukkit.getScheduler().runTaskLater(DungeonPlus.instance.plugin, Runnable {
            file.delete()
        }, 20)
    }
    
    fun create(type: String, interactName: String) {
        val component = try {
            DungeonPlus.componentManager.interactScriptComponent[type.toUpperCase()]!!.clone()
        } catch (ex: NullPointerException) {
            console().sendMessage("[DungeonPlus] 获取 ${BasicInteractScript::class.java.simpleName} 类组件ID [$type] 不存在")
            null
        } ?: return
        // An existing file is reported and kept. A new one gets the type, first=false, each
        // component parameter under "parameter.<key>" and an empty script list, then is saved and
        // loaded like any other file.
        val file = File(content.path, "interact/$interactName.yml")
        if (file.exists()) {
            console().sendLang("command.edit.error", interactName)
            return
        }
        file.createNewFile()
        val interact = Configuration.loadFromFile(file, Type.YAML)
        interact["type"] = type
        interact["first"] = false
        component.parameter.forEach {
            interact["parameter.${it.first}"] = it.second
        }
        interact["script"] = ArrayList<Any>()
        interact.saveToFile()
        load(interact)
    }
    
    private fun getInteractScript(type: String): ConcurrentHashMap<String, BasicInteractScript> {
        return interactScriptGroup.computeIfAbsent(type.toUpperCase()) { ConcurrentHashMap() }
    }
    
    private fun getRuntimeInteractScript(type: String): MutableList<BasicInteractScript> {
        return runtimeInteractScript.computeIfAbsent(type.toUpperCase()) { mutableListOf() }
    }
    
    /**
     * The copy shares content and the catalogue but starts with an empty runtime map.
     */
    public override fun clone(): DungeonInteract {
        val clone = super.clone() as DungeonInteract
        clone.runtimeInteractScript = ConcurrentHashMap()
        return clone
    }
}
