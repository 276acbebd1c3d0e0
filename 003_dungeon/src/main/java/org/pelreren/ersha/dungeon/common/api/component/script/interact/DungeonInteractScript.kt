/*
 * Contract for interact scripts that act as dungeon components. Each one carries its YAML config,
 * parameter map and action lines, and offers init, condition and trigger for a dungeon and an
 * optional triggering entity.
 */
package org.pelreren.ersha.dungeon.common.api.component.script.interact

import org.bukkit.Location
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.component.DungeonComponent
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.utils.SourcePair

interface DungeonInteractScript: DungeonComponent {

    var script: Configuration

    var parameterData: HashMap<String, Any>

    val description: String

    val interactType: String

    val actionScript: List<String>

    /**
     * Declared parameter names with their defaults. BasicInteractScript.loadScript fills
     * parameterData from this list.
     */
    val parameter: List<SourcePair<String, Any>>

    val autoTriggerScript: Boolean

    var interactParticle: Boolean

    var location: Location?

    fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript

    fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean

    fun trigger(dungeon: Dungeon, trigger: Entity?)

    fun <T> getParameter(parameter: String): T

    fun <T> getParameter(parameter: String, o: T): T

    fun setParameter(parameter: String, value: Any)

    val name: String

    val isFirst: Boolean

    val isAsync: Boolean

    val isAutoStart: Boolean

    fun clone(): BasicInteractScript

    /**
     * True only when all three coordinates are exactly 0.0, so (0.0, 64.0, 0.0) is not zero.
     */
    fun Location.isZero(): Boolean {
        return x == 0.0 && y == 0.0 && z == 0.0
    }

}
