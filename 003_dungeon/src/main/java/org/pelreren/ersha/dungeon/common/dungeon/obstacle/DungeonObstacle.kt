/*
 * Loads obstacle groups from the "obstacles" section of a configuration into a concurrent map
 * keyed by group name, and writes them back. The constructor calls reload, so the groups are ready
 * once the object exists. save clears the section and rewrites each group as a one-element list
 * holding a map, which is the shape reload reads with first(). clone makes a shallow copy that
 * shares the group map but gets a new, empty obstacleBlock map.
 */
package org.pelreren.ersha.dungeon.common.dungeon.obstacle

import org.bukkit.Bukkit
import org.pelreren.ersha.dungeon.common.area.CuboidArea
import org.pelreren.ersha.dungeon.common.dungeon.obstacle.group.DungeonObstacleGroup
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.utils.asMutableList
import java.util.concurrent.ConcurrentHashMap

class DungeonObstacle(private val obstacleConfig: Configuration) : Cloneable {
    var dungeonObstacleGroup: ConcurrentHashMap<String, DungeonObstacleGroup> = ConcurrentHashMap()
    lateinit var obstacleBlock: ConcurrentHashMap<String, CuboidArea>

    init {
        reload()
    }

    fun getObstacleBlock(obstacleName: String): CuboidArea? = obstacleBlock[obstacleName]

    /**
     * Logs the missing name to the console and then throws IllegalStateException, so callers get
     * either a group or an exception.
     */
    fun getObstacle(dungeon: Dungeon, obstacleName: String): DungeonObstacleGroup {
        return dungeonObstacleGroup[obstacleName] ?: run {
            Bukkit.getConsoleSender().sendMessage("§f[§6!§f] '${dungeon.dungeonName}' 地牢内不存在 $obstacleName 障碍组")
            throw IllegalStateException(Unit.toString())
        }
    }

    fun reload() {

        // The map is replaced rather than cleared, so a clone made earlier keeps pointing at the
        // old map.
        dungeonObstacleGroup = ConcurrentHashMap()

        // 每个障碍组取其配置列表中的第一个映射
        if (obstacleConfig.contains("obstacles")) {
            obstacleConfig.getConfigurationSection("obstacles")?.getKeys(false)?.forEach {

                // Only the first map in each group's list is read, and an empty list makes first()
                // throw NoSuchElementException.
                val dataList =
                    obstacleConfig.getMapList("obstacles.$it").first().map { value ->
                        value.key.toString() to value.value.asMutableList()

                    }.toMap()

                val dungeonObstacleGroup = DungeonObstacleGroup(it, dataList)

                this.dungeonObstacleGroup[it] = dungeonObstacleGroup

            }
        }
    }

    fun save() {
        // Setting the section to null first removes groups that are no longer in the map.
        obstacleConfig.set("obstacles", null)
        dungeonObstacleGroup.forEach {
            val key = it.key
            val obstacleGroup = it.value
            val map = listOf(
                mapOf(
                    "obstacle-block" to obstacleGroup.obstacleBlock,
                    "action-script" to obstacleGroup.actionScript
                )
            )

            obstacleConfig.set("obstacles.$key", map)
        }
        obstacleConfig.saveToFile()
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): DungeonObstacle {
        return (super.clone() as DungeonObstacle).apply {
            // Only obstacleBlock is made new; every other field still refers to the original's
            // objects.
            obstacleBlock = ConcurrentHashMap()
        }
    }
}
