/*
 * Checks a player against a group of configured condition strings: each `params` pair is
 * substituted into the conditions, which are evaluated through `KetherHandler.evalCondition`. When
 * the check fails and a message is set, the player also receives it, coloured and with the same
 * substitutions.
 */
package org.pelreren.ersha.manager.read

import kotlin.Pair

import org.bukkit.entity.Player
import org.pelreren.ersha.manager.util.KetherHandler
import org.pelreren.ersha.taboolib.common5.util.replace
import org.pelreren.ersha.taboolib.module.chat.colored

/**
 * 自定义条件组对象
 */
class CustomConditionGroup(
    val key: String,
    private val conditions: List<String>,
    val formats: List<String>,
    val message: String?
) {

    fun condition(player: Player, vararg params: Pair<String, String>): Boolean {
        val evalCondition = KetherHandler.evalCondition(player, conditions.replace(*params))
        // The message is sent only on failure and only when one is configured. The boolean result
        // is returned either way.
        if (!evalCondition && message != null) {
            player.sendMessage(message.colored().replace(*params))
        }
        return evalCondition
    }

}
