/*
 * Frame helpers that read the context DungeonKetherScript sets up. They return the sender only
 * when it is a Player, and the "@dungeon" world name, with null when that variable is absent.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension.kether

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.taboolib.common.util.orNull
import org.pelreren.ersha.dungeon.taboolib.library.kether.QuestContext
import org.pelreren.ersha.dungeon.taboolib.module.kether.script

/**
 * 来自触发者的 Player 对象
 */
fun QuestContext.Frame.getPlayer(): Player? {
    return script().sender?.castSafely<Player>()
}

/**
 * 脚本变量 @dungeon 中记录的地牢世界名称
 */
fun QuestContext.Frame.getDungeon(): String? {
    return this.script().rootFrame().variables().get<String>("@dungeon").orNull()
}
