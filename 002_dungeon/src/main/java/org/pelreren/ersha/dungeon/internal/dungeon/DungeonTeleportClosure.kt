package org.pelreren.ersha.dungeon.internal.dungeon

/**
 * An empty callback that does nothing when invoked.
 */
internal object DungeonTeleportClosure : () -> Unit {

    override fun invoke() {
    }
}
