package org.pelreren.ersha.dungeon.utils.particle

import org.bukkit.Location
import org.bukkit.Particle

/**
 * The outline of the block at a location, drawn with one particle: show() puts the particle along
 * the twelve edges of that block, for whoever is near.
 */
class BorderAboutBlock(val location: Location, val particle: Particle) {

    /**
     * Computed once, at the first show(). Later changes to location are not reflected.
     */
    private val points: List<Location> by lazy {
        val x = location.blockX.toDouble()
        val y = location.blockY.toDouble()
        val z = location.blockZ.toDouble()
        // STEP 4 gives t = 0, 0.25, 0.5, 0.75, 1: five points per edge.
        val steps = (0..STEP).map { it.toDouble() / STEP }
        val result = ArrayList<Location>()
        // Four (a, b) pairs times three axes make the 12 edges: 60 locations, each corner listed
        // three times.
        for (a in listOf(0.0, 1.0)) {
            for (b in listOf(0.0, 1.0)) {
                steps.forEach { t ->
                    result += Location(location.world, x + t, y + a, z + b)
                    result += Location(location.world, x + a, y + t, z + b)
                    result += Location(location.world, x + a, y + b, z + t)
                }
            }
        }
        result
    }

    fun show() {
        // Without a world nothing is shown.
        val world = location.world ?: return
        // Count 1 with zero offset and speed, so each particle stays on its point.
        points.forEach { world.spawnParticle(particle, it, 1, 0.0, 0.0, 0.0, 0.0) }
    }

    companion object {
        private const val STEP = 4
    }
}
