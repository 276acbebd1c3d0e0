/*
 * Loads named Kether script groups from YAML files in the extension/kethers data folder and runs
 * them against a dungeon on request. onReload runs at plugin enable and replaces the whole group
 * map, so runToDungeon only sees groups from the latest load, and reading the map before the first
 * load throws. Script classes call runToDungeon by group name, passing no players, one player or a
 * list of players.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension.kether

import java.io.File
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.LifeCycle
import org.pelreren.ersha.dungeon.taboolib.common.platform.Awake
import org.pelreren.ersha.dungeon.taboolib.common.platform.SkipTo
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.dataFolder
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Type

@SkipTo(LifeCycle.ENABLE)
object KetherHandler {

    /**
     * Keyed by the top-level YAML key; a name defined in several files keeps whichever entry is
     * read last.
     */
    private lateinit var groups: HashMap<String, DungeonKetherGroup>

    @Awake(LifeCycle.ENABLE)
    fun onReload() {
        groups = HashMap()
        val files = File(dataFolder, "extension/kethers")
        // Example files are written only when the folder itself is missing, overwriting any
        // existing copies, so deleting them later does not bring them back while the folder
        // remains.
        if (!files.exists()) {
            DungeonPlus.instance.plugin.saveResource("extension/kethers/example.yml", true)
            DungeonPlus.instance.plugin.saveResource("extension/kethers/start_condition_example.yml", true)
        }
        files.listFiles()
            ?.map {
                Configuration.loadFromFile(it, Type.YAML)
            }?.forEach { config ->
                config.getConfigurationSection("")?.getKeys(false)?.forEach { name ->
                    config.getString(name)?.let { source ->
                        groups[name] = DungeonKetherGroup.load(name, source)
                    }
                }
            }
    }

    fun runToDungeon(name: String, dungeon: Dungeon, targets: List<Player>?, params: Array<String>): Boolean {
        groups[name]?.let { group ->
            return when {
                targets != null && targets.size == 1 -> group.runToDungeon(targets.first(), dungeon, params)
                targets == null -> group.runToDungeon(null, dungeon, params)
                else -> {
                    // Several targets: run for each one, the results are not combined
                    targets.forEach { group.runToDungeon(it, dungeon, params) }
                    false
                }
            }
        } ?: run {
            // A missing group is reported to the console and counts as false, which a condition
            // caller receives as a failed check.
            console().sendMessage("[DungeonPlus] Kether 脚本组 $name 不存在 (由 ${dungeon.dungeonName} 触发)")
            return false
        }
    }

}
