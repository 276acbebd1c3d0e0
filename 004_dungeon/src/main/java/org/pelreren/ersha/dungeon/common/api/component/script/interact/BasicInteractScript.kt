/*
 * Base for interact scripts backed by a YAML configuration. loadScript must run before anything
 * else, because script, actionScript and parameterData are lateinit and the property getters read
 * the configuration. Each parameter value is kept both in the configuration's parameter section
 * and in the parameterData map. setScript keeps the two in step and writes the change to disk.
 * trigger passes the action lines to the action script manager under a per-dungeon cache key, and
 * a script marked first records its name in the dungeon metadata so it runs only once per dungeon.
 */
package org.pelreren.ersha.dungeon.common.api.component.script.interact

import org.bukkit.Location
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.dungeon.interact.DungeonInteract
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.module.chat.colored
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.utils.SourcePair
import org.pelreren.ersha.dungeon.utils.to

abstract class BasicInteractScript(override val autoTriggerScript: Boolean = true) : DungeonInteractScript,
    Cloneable {

    // Keeps the file name up to the first ".yml", so "boss.yml" gives "boss"; it throws if the
    // configuration has no backing file.
    override val name: String
        get() = script.file!!.name.split(".yml")[0]

    override val isFirst: Boolean
        get() = script.getBoolean("first", false)
    override val isAutoStart: Boolean
        get() = script.getBoolean("auto-start", false)

    override val isAsync: Boolean
        get() = script.getBoolean("async", false)

    override lateinit var script: Configuration

    override lateinit var actionScript: MutableList<String>

    override lateinit var parameterData: HashMap<String, Any>

    override var interactParticle: Boolean = false

    override var location: Location? = null

    fun setScript(key: String, value: Any, parameter: Boolean) {
        // Does nothing until loadScript has set the configuration.
        if (this::script.isInitialized) {
            if (parameter) {
                this.script["parameter.$key"] = value
                parameterData[key] = value
            } else this.script[key] = value

            // Saving and then reloading keeps the file and the in-memory configuration in
            // agreement.
            this.script.saveToFile()
            this.script.reload()
        }
    }

    fun buildParameter(params: HashMap<String, Any>): List<SourcePair<String, Any>> =
        params.map { it.key to it.value }

    fun loadScript(tConfig: Configuration): BasicInteractScript {
        this.parameterData = hashMapOf()
        this.script = tConfig
        this.actionScript = script.getStringList("script").colored().toMutableList()

        parameter.forEach { param ->
            val value = this.script["parameter.${param.first}", param.second]!!
            this.parameterData[param.first] = value
            if (!this.script.contains("parameter.${param.first}")) {
                script["parameter.${param.first}"] = value
            }
        }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getParameter(parameter: String) = parameterData[parameter] as T

    @Suppress("UNCHECKED_CAST")
    override fun <T> getParameter(parameter: String, o: T): T {
        // Returns o only when the key is absent from the map.
        return if (parameterData.containsKey(parameter)) parameterData[parameter] as T else o
    }

    override fun setParameter(parameter: String, value: Any) {
        // Changes only the in-memory map; unlike setScript, this writes nothing to the
        // configuration.
        parameterData[parameter] = value
    }

    override fun trigger(dungeon: Dungeon, trigger: Entity?) {
        if (isFirst) {
            @Suppress("UNCHECKED_CAST")
            val data =
                dungeon.dungeonMeta.data.computeIfAbsent("interact-script") { ArrayList<String>() } as MutableList<String>
            // All first-only scripts of a dungeon share this metadata list, so a name that is
            // already present stops any later trigger.
            if (data.contains(name)) return else data.add(name)
        }

        // For example, a dungeon named "Crypt" and a script named "door" give the key
        // "Crypt-interact-script-id:door".
        val cache = "${dungeon.dungeonName}-interact-script-id:${name}"
        DungeonPlus.actionScriptManager.scriptHandle(cache, actionScript, dungeon, trigger, isAsync)
    }

    fun end(dungeon: Dungeon, interact: DungeonInteract) {
        // Only first-only scripts report an END operation to the interact.
        if (isFirst) {
            interact.operation(
                dungeon,
                interactType,
                this.name,
                false,
                "END"
            )
        }
    }

    // Object.clone makes a shallow copy, so the clone shares script, actionScript and
    // parameterData with the original.
    public override fun clone(): BasicInteractScript {
        return super.clone() as BasicInteractScript
    }

}
