package org.pelreren.ersha.dungeon.common.api.world.version

import net.minecraft.server.v1_12_R1.IProgressUpdate

/**
 * Progress of a world conversion; nothing is shown, the last report time is only kept.
 */
internal class WorldVersion12CreateWorldClosure : IProgressUpdate {
    /**
     * Time of the last report, in milliseconds.
     */
    private var b = System.currentTimeMillis()

    override fun a(s: String) {}

    override fun a(i: Int) {
        // At most once a second; the progress value i is never used.
        if (System.currentTimeMillis() - b >= 1000) {
            b = System.currentTimeMillis()
        }
    }

    override fun c(s: String) {}
}
