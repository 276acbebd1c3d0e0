/*
 * Base for components that decide, from a dungeon, whether it may start.
 */
package org.pelreren.ersha.dungeon.common.api.component.condition

import org.pelreren.ersha.dungeon.common.api.component.DungeonComponent
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

abstract class DungeonCondition : DungeonComponent {

    abstract fun startCondition(dungeon: Dungeon): Boolean

}
