/*
 * Membership changes for a team; accepted requests apply JOIN.
 */
package org.pelreren.ersha.dungeon.common.team.type

enum class TeamOperationType {
    JOIN, QUIT, KICK, DISBAND, LEADER_TRANSFER
}
