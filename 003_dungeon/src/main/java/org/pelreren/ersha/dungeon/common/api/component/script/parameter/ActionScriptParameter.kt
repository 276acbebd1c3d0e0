/*
 * Keeps raw script lines and parses each into an ActionScriptLine on first access.
 */
package org.pelreren.ersha.dungeon.common.api.component.script.parameter

import org.pelreren.ersha.dungeon.common.api.util.DungeonScriptAPI

class ActionScriptParameter(val list: List<String>) {
    val scripts: List<ActionScriptLine> by lazy {
        list.map { DungeonScriptAPI.loadScript(it) }
    }
}
