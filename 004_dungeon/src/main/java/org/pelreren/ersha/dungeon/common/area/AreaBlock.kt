/*
 * Holds one block's coordinates, material and data byte so the block can later be cleared,
 * restored or overwritten, each time looking up the live block at those coordinates in the world
 * passed in.
 */
package org.pelreren.ersha.dungeon.common.area

import org.bukkit.Material
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.material.MaterialData
import org.pelreren.ersha.dungeon.taboolib.library.xseries.XMaterial
import org.pelreren.ersha.dungeon.taboolib.module.nms.MinecraftVersion

class AreaBlock(val x: Int, val y: Int, val z: Int, val type: Material, val data: Byte) {
    private fun block(world: World): Block = world.getBlockAt(x, y, z)

    fun delete(world: World) {
        block(world).type = Material.AIR
    }

    fun create(world: World, isAir: Boolean = false) {
        block(world).run {
            // When isAir is set, only blocks that are currently air get restored
            if (isAir && type != Material.AIR) return
            this.type = this@AreaBlock.type
            // At major version 5 and above the byte is applied through the block state and forced
            // in with update(true); otherwise it is written to the block directly.
            if (MinecraftVersion.major >= 5) {
                state.also {
                    it.data = MaterialData(this@AreaBlock.type, this@AreaBlock.data)
                    it.update(true)
                }
            } else this.data = this@AreaBlock.data
        }
    }

    fun set(type: XMaterial, world: World) {
        // A material this server cannot resolve falls back to air.
        block(world).type = type.parseMaterial() ?: Material.AIR
    }
}
