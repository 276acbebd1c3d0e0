/*
 * Holds one configured hologram template and its live copies, one per dungeon, keyed by dungeon
 * UUID. The template's text lines and touch actions are read from the configuration on
 * construction and on every reload. create places a hologram, records the template name in the
 * dungeon's "dungeon-hologram" metadata list, and renders it. update rebuilds the lines with
 * placeholders filled in and binds actions to the matching line numbers. delete removes the live
 * copy and, unless the dungeon is ending, removes the name from the metadata list.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension.hologram

import com.gmail.filoghost.holographicdisplays.api.Hologram
import com.gmail.filoghost.holographicdisplays.api.HologramsAPI
import me.clip.placeholderapi.PlaceholderAPI
import org.bukkit.Location
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.util.DungeonPlaceholderAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.taboolib.module.configuration.util.getStringListColored
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class DungeonHologram(private val hologramName: String, private val hologram: Configuration) {

    private lateinit var lines: List<String>
    lateinit var action: ConcurrentHashMap<Int, HologramAction>

    /**
     * Holds the live holograms by dungeon UUID; update returns early for a dungeon that has no
     * entry here.
     */
    val dungeon = HashMap<UUID, Hologram>()

    init {
        reload()
    }

    fun reload() {
        hologram.reload()
        lines = hologram.getStringListColored("hologram")
        action = ConcurrentHashMap()
        // Each action section key must be an integer line number, because toInt throws on any
        // other key.
        hologram.getConfigurationSection("action")?.getKeys(false)?.forEach {
            val text = hologram.getString("action.$it.contain-text")!!
            // Only the first map in the action-script list is used.
            val script = hologram.getMapList("action.$it.action-script").first() as MutableMap<String, List<String>>
            action[it.toInt()] = HologramAction(hologramName, it.toInt(), text, script)
        }
    }

    fun update(dungeon: Dungeon, trigger: Entity? = null) {
        val hologram = this.dungeon[dungeon.dungeonUuid] ?: return
        hologram.clearLines()
        // PlaceholderAPI substitution applies only when the trigger is a player; the dungeon
        // placeholders are applied afterward in every case.
        var lines = if (trigger is Player) PlaceholderAPI.setPlaceholders(trigger, this.lines) else this.lines
        lines = DungeonPlaceholderAPI.requestList(dungeon, lines, trigger)
        // action keys are 1-based line numbers
        for (i in 1..lines.size) {
            val line = lines[i - 1]
            hologram.appendTextLine(line).run {
                // The handler reads the action map when the line is touched, so after a reload it
                // runs the new action for that line number.
                if (action.containsKey(i)) setTouchHandler { this@DungeonHologram.action[i]?.trigger(dungeon, it, line) }
            }
        }
    }

    fun delete(dungeon: Dungeon, end: Boolean = false) {
        val uuid = dungeon.dungeonUuid
        this.dungeon.remove(uuid)?.delete()
        // When the dungeon is ending, its metadata list is left unchanged.
        if (!end) {
            val meta = dungeon.dungeonMeta
            val list = meta.data.computeIfAbsent("dungeon-hologram") { ArrayList<String>() } as MutableList<String>
            list.remove(hologramName)
        }
    }

    fun create(dungeon: Dungeon, location: Location, trigger: Entity? = null) {
        val uuid = dungeon.dungeonUuid
        this.dungeon[uuid] = HologramsAPI.createHologram(DungeonPlus.instance.plugin, location)
        val meta = dungeon.dungeonMeta
        val list = meta.data.computeIfAbsent("dungeon-hologram") { ArrayList<String>() } as MutableList<String>
        list.add(hologramName)
        update(dungeon, trigger)
    }
}
