/*
 * Holds the named obstacle groups read from the "obstacles" config section and does obstacle work
 * on a given dungeon's content. reload builds the name-to-group map, which getObstacle reads. save
 * writes that map back as single-map lists, the shape reload expects. restoreObstacles recreates
 * every obstacle area with the CREATE operation. recordChunks and isChunk fill the content's chunk
 * records under "x,z" keys, and unloadChunks iterates the content's chunk pairs.
 */
package org.pelreren.ersha.dungeon.common.dungeon.obstacle

import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.Chunk
import org.pelreren.ersha.dungeon.common.area.CuboidArea
import org.pelreren.ersha.dungeon.common.area.type.AreaBlockOperationType
import org.pelreren.ersha.dungeon.common.dungeon.obstacle.group.DungeonObstacleGroup
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.utils.asMutableList

class DungeonObstacle(private val obstacleConfig: Configuration) : Cloneable {

    /**
     * Object.clone copies this reference, so a clone shares the map until either side calls
     * reload, which assigns a new map.
     */
    var dungeonObstacleGroup: ConcurrentHashMap<String, DungeonObstacleGroup> = ConcurrentHashMap()

    init {
        reload()
    }

    fun restoreObstacles(dungeon: Dungeon) {
        dungeon.dungeonContent.dungeonObstacleAreas.values.forEach { areaList ->
            areaList.forEach { area ->
                area.operationAreaBlock(AreaBlockOperationType.CREATE, dungeon, true)
            }
        }
    }

    fun unloadChunks(dungeon: Dungeon) {
        val dungeonContent = dungeon.dungeonContent
        for ((x, z) in dungeonContent.chunkPairs) {
            // Passing false unloads without saving, so changes made in these chunks are not
            // written to disk.
            dungeon.dungeonWorld.unloadChunk(x.toInt(), z.toInt(), false)
        }
    }

    fun recordChunks(dungeon: Dungeon, area: CuboidArea) {
        val dungeonContent = dungeon.dungeonContent
        for (areaBlock in area.areaBlock) {
            // shr 4 is floor division by 16, which gives the right chunk coordinate for negative
            // values too: x = 17 gives 1, and x = -1 gives -1.
            val chunkX = areaBlock.x shr 4
            val chunkZ = areaBlock.z shr 4
            dungeonContent.addChunkRecord("$chunkX,$chunkZ", chunkX, chunkZ)
        }
    }

    fun isChunk(dungeon: Dungeon, chunk: Chunk): Boolean {
        val dungeonContent = dungeon.dungeonContent
        // Recorded chunks answer at once. Otherwise every obstacle block is scanned, and the first
        // hit is recorded so later calls take this fast path.
        if (dungeonContent.chunkRecords.contains("${chunk.x},${chunk.z}")) {
            return true
        }

        if (dungeonContent.dungeonObstacleAreas.isNotEmpty()) {
            for (areaList in dungeonContent.dungeonObstacleAreas.values) {
                for (area in areaList) {
                    for (areaBlock in area.areaBlock) {
                        val chunkX = areaBlock.x shr 4
                        val chunkZ = areaBlock.z shr 4
                        if (chunk.x == chunkX && chunk.z == chunkZ) {
                            dungeonContent.addChunkRecord("$chunkX,$chunkZ", chunkX, chunkZ)
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    fun getObstacleBlock(dungeon: Dungeon, obstacleName: String): MutableList<CuboidArea>? {
        return dungeon.dungeonContent.dungeonObstacleAreas[obstacleName]
    }

    fun getObstacle(dungeon: Dungeon, obstacleName: String): DungeonObstacleGroup {
        return dungeonObstacleGroup[obstacleName] ?: run {
            Bukkit.getConsoleSender().sendMessage("§f[§6!§f] '" + dungeon.dungeonName + "' 地牢内不存在 $obstacleName 障碍组")
            // A missing group is logged to the console, then error throws IllegalStateException,
            // so callers never receive null.
            error(Unit)
        }
    }


    fun reload() {
        dungeonObstacleGroup = ConcurrentHashMap()
        if (obstacleConfig.contains("obstacles")) {
            obstacleConfig.getConfigurationSection("obstacles")?.getKeys(false)?.forEach {
                // Each key holds a list of maps, and only the first map is read. Its values are
                // turned into string lists keyed like "obstacle-block".
                val data = obstacleConfig.getMapList("obstacles.$it").first().map {
                    it.key.toString() to it.value.asMutableList<String>()
                }.toMap()

                val dungeonObstacleGroup = DungeonObstacleGroup(it, data)
                this.dungeonObstacleGroup[it] = dungeonObstacleGroup
            }
        }

    }

    fun save() {
        // Clearing the section first drops groups that were removed from the map since the last
        // load.
        obstacleConfig["obstacles"] = null
        dungeonObstacleGroup.forEach { (name, group) ->
            obstacleConfig["obstacles.$name"] = listOf(
                mapOf(
                    "obstacle-block" to group.obstacleBlock,
                    "action-script" to group.actionScript
                )
            )
        }

        obstacleConfig.saveToFile()
    }

    public override fun clone(): DungeonObstacle {
        return super.clone() as DungeonObstacle
    }


}
