/*
 * Base for dungeon start conditions, where subclasses decide from the dungeon whether it may
 * start.
 */
package org.pelreren.ersha.dungeon.common.api.component.condition

import org.pelreren.ersha.dungeon.common.api.component.DungeonComponent
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

abstract class DungeonCondition : DungeonComponent {
    abstract fun startCondition(dungeon: Dungeon): Boolean
}
