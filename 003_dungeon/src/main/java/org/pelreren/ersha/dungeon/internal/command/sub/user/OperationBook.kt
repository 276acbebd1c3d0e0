/*
 * Describes a player-bound menu whose implementers supply open(), while mainInterface() builds a
 * shared main screen with one team entry that runs /dungeon-team create. That screen is stored in
 * the mutable book property and then shown either in chat or as a book.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.user

import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.module.chat.TellrawJson
import org.pelreren.ersha.dungeon.taboolib.platform.util.BookBuilder
import org.pelreren.ersha.dungeon.taboolib.platform.util.sendBook

interface OperationBook {

    val player: Player

    var book: ItemStack

    fun open()

    fun mainInterface() {

        val json = TellrawJson()

        json.append("\n\n\n\n")
            .append("        §7§n§lDungeon Plus").newLine().newLine()
            .append("            §7队伍").hoverText("§3点击打开队伍 §f(没队伍则自动创建队伍)").runCommand("/dungeon-team create").newLine()

        val builder = BookBuilder()
        builder.write(json)

        this.book = builder.build()

        // Only the exact value "CHAT" selects chat. The book is built either way, so book is
        // refreshed even when it is not displayed.
        if (DungeonPlus.pluginManager.dungeonViewType == "CHAT") {
            json.sendTo(adaptPlayer(player))
        } else {
            player.sendBook(this.book)
        }

    }

}
