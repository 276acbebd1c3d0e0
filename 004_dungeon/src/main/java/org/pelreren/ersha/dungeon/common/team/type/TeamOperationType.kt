/*
 * Names the operations a team can go through, from joining and kicking to disbanding and leader
 * transfer.
 */
package org.pelreren.ersha.dungeon.common.team.type

enum class TeamOperationType {

    /**
     * 加入
     * */
    JOIN,

    /**
     * 退出
     * */
    QUIT,

    /**
     * 踢出
     * */
    KICK,

    /**
     * 解散
     * */
    DISBAND,

    /**
     * 转让队长
     * */
    LEADER_TRANSFER,

    /**
     * 踢出不在线的玩家
     * */
    KICK_OFFLINE_PLAYER,
}
