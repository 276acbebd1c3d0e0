/*
 * Models an axis-aligned box between two locations as inclusive block coordinates, normalised into
 * a high corner and a low corner. When blockRead is true, the constructor snapshots every block
 * inside the box as an AreaBlock, and operationAreaBlock then clears or restores all of them
 * together. Without blockRead the block list stays empty and block operations do nothing, but the
 * player, entity and containment queries still work.
 */
package org.pelreren.ersha.dungeon.common.area

import org.bukkit.Location
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.area.type.AreaBlockOperationType
import org.pelreren.ersha.dungeon.utils.SourcePair
import org.pelreren.ersha.dungeon.utils.toPair

@Suppress("LeakingThis")
class CuboidArea(val start: Location, val end: Location, blockRead: Boolean = false) {

    /**
     * Filled only by the constructor; getAreaBlock hands out this live list, not a copy.
     */
    private val blocks = mutableListOf<AreaBlock>()
    var high: Location
    var low: Location

    /**
     * Example: start x 10 and end x 3 give the pair (10.0, 3.0), so high.x is 10 and low.x is 3;
     * the inclusive loop 3..10 then covers 8 columns on that axis.
     */
    init {
        val x = maximumLoc(start.blockX, end.blockX)
        val y = maximumLoc(start.blockY, end.blockY)
        val z = maximumLoc(start.blockZ, end.blockZ)
        // High takes its world from start and low from end; the queries below use low's world.
        this.high = Location(start.world, x.first, y.first, z.first)
        this.low = Location(end.world, x.second, y.second, z.second)
        if (blockRead) {
            for (mx in x.second.coerceAtMost(x.first).toInt()..x.second.coerceAtLeast(x.first).toInt())
                for (my in y.second.coerceAtMost(y.first).toInt()..y.second.coerceAtLeast(y.first).toInt())
                    for (mz in z.second.coerceAtMost(z.first).toInt()..z.second.coerceAtLeast(z.first).toInt()) {
                        val b = Location(start.world, mx.toDouble(), my.toDouble(), mz.toDouble()).block
                        blocks.add(AreaBlock(b))
                    }
        }
    }

    // Returns the larger coordinate first and the smaller one second
    private fun maximumLoc(start: Int, end: Int): SourcePair<Double, Double> {
        return if (start > end) toPair(start.toDouble(), end.toDouble())
        else toPair(end.toDouble(), start.toDouble())
    }

    fun getAreaBlock(): List<AreaBlock> {
        return blocks
    }

    fun operationAreaBlock(type: AreaBlockOperationType) {
        when (type) {
            AreaBlockOperationType.DELETE -> for (areaBlock in blocks) areaBlock.delete()
            AreaBlockOperationType.CREATE -> for (areaBlock in blocks) areaBlock.create()
        }
    }

    /**
     * Scans every player in low's world and keeps those standing inside the box.
     */
    fun getPlayers(): List<Player> {
        return low.world.players.filter { containsLoc(it.location) }
    }

    /**
     * Excludes players and dead entities, keeping only living non-player entities inside the box.
     */
    fun getLivingEvents(): List<LivingEntity> {
        return low.world.livingEntities
            .filter { it !is Player && containsLoc(it.location) && !it.isDead }
    }

    /**
     * Bounds are inclusive on both ends and compared as block coordinates, so a location anywhere
     * within an edge block counts as inside.
     */
    fun containsLoc(location: Location): Boolean {
        val x = location.blockX
        val y = location.blockY
        val z = location.blockZ
        return x >= low.blockX && x <= high.blockX && y >= low.blockY && y <= high.blockY && z >= low.blockZ && z <= high.blockZ
    }
}
