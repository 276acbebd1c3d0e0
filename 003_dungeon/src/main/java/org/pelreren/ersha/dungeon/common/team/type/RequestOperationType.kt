/*
 * The two outcomes requestOperation can apply to a pending request.
 */
package org.pelreren.ersha.dungeon.common.team.type

enum class RequestOperationType {
    ACCEPT, UN_ACCEPT
}
