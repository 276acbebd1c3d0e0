/*
 * Snapshots one block's material, data byte and location when constructed, so the block can later
 * be cleared to air and rebuilt from that snapshot; the version check picks how the data byte is
 * written back.
 */
package org.pelreren.ersha.dungeon.common.area

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.material.MaterialData
import org.pelreren.ersha.dungeon.taboolib.module.nms.MinecraftVersion

class AreaBlock(val block: Block) {

    val type: Material = block.type

    val data: Byte = block.data

    val location: Location = block.location

    fun delete() {
        block.type = Material.AIR
    }

    /**
     * Rebuilds from the saved snapshot, not the block's current state, so a delete followed by
     * create restores the original block.
     */
    fun create() {
        val loc = location.block
        loc.type = type
        // Versions at major 5 or above write the data through a block state with a forced update;
        // older ones set the byte directly.
        if (MinecraftVersion.major >= 5) {
            val state = loc.state
            state.setData(MaterialData(type, data))
            state.update(true)
        } else {
            loc.data = data
        }
    }
}
