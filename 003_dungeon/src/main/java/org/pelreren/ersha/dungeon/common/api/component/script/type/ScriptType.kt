/*
 * Five fixed script kinds; declaration order sets each constant's ordinal.
 */
package org.pelreren.ersha.dungeon.common.api.component.script.type

enum class ScriptType {

    DUNGEON,
    PLAYER,
    TRIGGER_SELF,
    SYSTEM,
    INIT;

}
