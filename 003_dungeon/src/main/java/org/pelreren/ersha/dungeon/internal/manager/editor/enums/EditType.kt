/*
 * Enumerates the six add and edit operations for obstacles and monsters.
 */
package org.pelreren.ersha.dungeon.internal.manager.editor.enums

enum class EditType {
    ADD_OBSTACLE_GROUP,
    ADD_OBSTACLE,
    EDIT_OBSTACLE,
    ADD_MONSTER_GROUP,
    ADD_MONSTER,
    EDIT_MONSTER
}
