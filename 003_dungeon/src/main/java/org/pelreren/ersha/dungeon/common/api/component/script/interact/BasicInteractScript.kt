/*
 * Base for interact scripts backed by a YAML Configuration. loadScript fills the action lines and
 * the parameter map from the file, and trigger hands those lines to the action script manager.
 * script, actionScript and parameterData are lateinit, so loadScript must run before getName,
 * trigger or any parameter lookup. Parameters live both in parameterData and under the config's
 * parameter section, and setScript updates both.
 */
package org.pelreren.ersha.dungeon.common.api.component.script.interact

import org.bukkit.Location
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.dungeon.interact.DungeonInteract
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.module.chat.colored
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration

abstract class BasicInteractScript(override val autoTriggerScript: Boolean = true) : DungeonInteractScript, Cloneable {

    override lateinit var script: Configuration

    override lateinit var actionScript: MutableList<String>

    override lateinit var parameterData: HashMap<String, Any>

    override var interactParticle: Boolean = false

    override var location: Location? = null

    override fun getName(): String {
        // Takes the file name up to the first ".yml", so "gate.yml" gives "gate". It throws if the
        // configuration has no backing file.
        return script.file!!.name.split(".yml")[0]
    }

    fun setScript(key: String, value: Any, parameter: Boolean) {
        // Does nothing until loadScript has assigned script. After that it writes the value, saves
        // the file and reloads it.
        if (this::script.isInitialized) {
            if (parameter) {
                script["parameter.$key"] = value
                parameterData[key] = value
            } else {
                script[key] = value
            }
            script.saveToFile()
            script.reload()
        }
    }

    override fun isFirst(): Boolean {
        return script.getBoolean("first", false)
    }

    override fun isAsync(): Boolean {
        return script.getBoolean("async", false)
    }

    fun loadScript(tConfig: Configuration): BasicInteractScript {
        parameterData = HashMap()
        script = tConfig
        actionScript = script.getStringList("script").colored().toMutableList()
        getParameter().forEach {
            // Uses the file's value if there is one, or else the declared default, and fails if
            // the result is null. Missing keys are written back into the config but are not saved
            // here.
            val default = script.get("parameter.${it.first}", it.second)!!
            parameterData[it.first] = default
            if (!script.contains("parameter.${it.first}")) {
                script["parameter.${it.first}"] = default
            }
        }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getParameter(parameter: String): T {
        // The cast is unchecked, so a wrong T only fails where the caller uses the value, and a
        // missing key yields null.
        return parameterData[parameter] as T
    }

    override fun setParameter(parameter: String, value: Any) {
        parameterData[parameter] = value
    }

    @Suppress("UNCHECKED_CAST")
    override fun trigger(dungeon: Dungeon, trigger: Entity?) {
        if (isFirst()) {
            // scripts marked "first" run only once per dungeon
            val data = dungeon.dungeonMeta.data.computeIfAbsent("interact-script") { ArrayList<String>() } as MutableList<String>
            if (data.contains(getName())) {
                return
            }
            data.add(getName())
        }
        // This key is made from the dungeon name and the script name, so the same script in two
        // dungeons gets two separate keys.
        val cache = "InteractScript#" + dungeon.dungeonName + '#' + getName()
        DungeonPlus.actionScriptManager.scriptHandle(cache, actionScript, dungeon, trigger, isAsync())
    }

    fun end(dungeon: Dungeon, interact: DungeonInteract) {
        if (isFirst()) {
            // Sends an END operation only for scripts marked first.
            interact.operation(dungeon, getInteractType(), getName(), false, "END")
        }
    }

    public override fun clone(): BasicInteractScript {
        return super.clone() as BasicInteractScript
    }

}
