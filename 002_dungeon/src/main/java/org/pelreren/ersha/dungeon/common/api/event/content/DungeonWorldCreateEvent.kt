/*
 * Event for a dungeon content with the dungeon and world names, whose world property filters what
 * listeners assign. A World set there is kept only if its name contains "dungeon_"; null or any
 * other name logs the expected format to the console and leaves the property null. Bukkit
 * dispatches the event through the one HandlerList that getHandlers and getHandlerList share.
 */
package org.pelreren.ersha.dungeon.common.api.event.content

import org.bukkit.World
import org.bukkit.event.HandlerList
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonContentEvent
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console

/**
 * 副本创建地图时的事件
 * 设置的地图名必须包含 dungeon_，否则会被置空
 *
 * @param content 内容
 * @param dungeonName 地牢名称
 * @param worldName 地图名称
 */
class DungeonWorldCreateEvent(
    content: DungeonContent,
    val dungeonName: String,
    val worldName: String
) : PluginDungeonContentEvent(content) {

    var world: World? = null
        set(value) {
            field = if (value == null) {
                console().sendMessage("[DungeonPlus] 地牢地图名格式必须为 dungeon_地牢名_随机字符串")
                null
            } else if (value.name.contains("dungeon_")) {
                value
            } else {
                console().sendMessage("[DungeonPlus] 地牢地图名格式必须为 dungeon_地牢名_随机字符串")
                null
            }
        }


    override fun getHandlers(): HandlerList {
        return handlerList
    }

    companion object {

        private val handlerList = HandlerList()

        @JvmStatic
        fun getHandlerList() = handlerList

    }
}
