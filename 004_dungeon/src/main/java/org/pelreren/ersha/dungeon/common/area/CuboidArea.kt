/*
 * Models an inclusive block box between two locations, sorting each axis into a high and a low
 * corner. When blockRead is true the constructor snapshots every block inside as an AreaBlock,
 * which operationAreaBlock and setAreaBlock later replay against a dungeon's world; without it
 * those calls do nothing. Entity queries read the live world of the low corner and filter with
 * containsLoc.
 */
package org.pelreren.ersha.dungeon.common.area

import org.bukkit.Location
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.area.type.AreaBlockOperationType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.library.xseries.XMaterial
import org.pelreren.ersha.dungeon.utils.SourcePair
import org.pelreren.ersha.dungeon.utils.contentBlock
import org.pelreren.ersha.dungeon.utils.toPair
import kotlin.math.max
import kotlin.math.min

class CuboidArea(val start: Location, val end: Location, blockRead: Boolean = false) {
    /**
     * Built from both sorted corners, so start (5,10,2) with end (1,20,8) and the reverse order
     * both give high (5,20,8), low (1,10,2) and the same value.
     */
    var identify: String
    private var high: Location
    private var low: Location
    private val blocks: MutableList<AreaBlock> = mutableListOf()

    init {
        val x = maximumLoc(start.blockX, end.blockX)
        val y = maximumLoc(start.blockY, end.blockY)
        val z = maximumLoc(start.blockZ, end.blockZ)

        high = Location(start.world, x.first, y.first, z.first)
        low = Location(end.world, x.second, y.second, z.second)

        identify = "${high.contentBlock()}_${low.contentBlock()}"

        if (blockRead) {
            // Bounds are inclusive, so corners (0,0,0) and (1,1,1) snapshot 8 blocks.
            for (x in min(x.second, x.first).toInt()..max(x.second, x.first).toInt()) {
                for (y in min(y.second, y.first).toInt()..max(y.second, y.first).toInt()) {
                    for (z in min(z.second, z.first).toInt()..max(z.second, z.first).toInt()) {
                        Location(start.world, x.toDouble(), y.toDouble(), z.toDouble()).block
                            .run { blocks.add(AreaBlock(x, y, z, type, data)) }
                    }
                }
            }
        }
    }

    // Returns (higher, lower) of the two coordinates
    private fun maximumLoc(start: Int, end: Int): SourcePair<Double, Double> =
        if (start > end) start.toDouble().toPair(end.toDouble()) else end.toDouble().toPair(start.toDouble())

    /**
     * Returns the backing list itself, not a copy.
     */
    val areaBlock: List<AreaBlock> get() = blocks

    /**
     * Other operation types are ignored; isAir is forwarded only to create.
     */
    fun operationAreaBlock(type: AreaBlockOperationType, dungeon: Dungeon, isAir: Boolean = false) {
        when (type) {
            AreaBlockOperationType.DELETE -> blocks.forEach { it.delete(dungeon.dungeonWorld) }
            AreaBlockOperationType.CREATE -> blocks.forEach { it.create(dungeon.dungeonWorld, isAir) }
            else -> {}
        }
    }

    fun setAreaBlock(type: XMaterial, dungeon: Dungeon) {
        blocks.forEach { it.set(type, dungeon.dungeonWorld) }
    }

    val players: List<Player> get() = low.world.players.filter { containsLoc(it.location) }

    /**
     * Armor stands, players and dead entities are excluded.
     */
    val livingEntities: List<LivingEntity> get() = low.world.livingEntities.filter {
        it !is ArmorStand
                && it !is Player
                && containsLoc(it.location)
                && !it.isDead
    }

    /**
     * Compares block coordinates, so a location at x 5.9 counts as inside when high's x is 5.
     */
    fun containsLoc(location: Location): Boolean {
        val x = location.blockX
        val y = location.blockY
        val z = location.blockZ

        return x >= low.blockX && x <= high.blockX &&
                y >= low.blockY && y <= high.blockY &&
                z >= low.blockZ && z <= high.blockZ
    }
}
