/*
 * Selects whether CuboidArea clears or restores its snapshotted blocks.
 */
package org.pelreren.ersha.dungeon.common.area.type

enum class AreaBlockOperationType {
    DELETE,
    CREATE,
}
