/*
 * Builds a paged dungeon list from the "dungeon-list" config section and shows it. reload() must
 * run before open(), because it initialises the lateinit page list and book. open() sends one page
 * with navigation links in chat mode, or else the whole book.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.user.dungeon

import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.module.chat.TellrawJson
import org.pelreren.ersha.dungeon.taboolib.platform.util.BookBuilder
import org.pelreren.ersha.dungeon.taboolib.platform.util.sendBook

object DungeonChooseBook {

    lateinit var book: ItemStack

    lateinit var page: MutableList<TellrawJson>

    fun reload() {

        this.page = mutableListOf()

        var temp: TellrawJson? = null

        val builder = BookBuilder()

        val section = DungeonPlus.instance.dungeon.getConfigurationSection("dungeon-list")
        val list = section?.getKeys(false)?.map {
            // Only the first map under each key is used, and first() throws NoSuchElementException
            // if that list is empty.
            DungeonPlus.instance.dungeon.getMapList("dungeon-list.$it").first()
        }

        var index = 0

        list?.let { list ->

            for (info in list) {
                // A missing key yields the text "null" rather than failing.
                val name = info["text"].toString()
                val dungeon = info["dungeon"].toString()

                if (temp == null) {
                    temp = TellrawJson()
                        .append("          §7§n地牢列表")
                        .newLine().newLine()
                }

                // The index stays between 0 and 4, so this check always passes. With eight
                // entries, the fifth raises index to 5 and closes page one holding entries one to
                // four. Entries five to eight then go on page two.
                if (index < 6) {
                    index++

                    // Close the current page and start a new one after every five entries
                    if (index == 5) {
                        index = 0

                        page.add(temp!!)

                        builder.write(temp!!)

                        temp = TellrawJson()
                            .append("          §7§n地牢列表")
                            .newLine().newLine()
                    }

                    temp!!.append(name).newLine()
                        .append("§7§n§l挑战").hoverText("点击挑战").runCommand("/dp start ${dungeon}").newLine().newLine()
                }
            }
        }

        // The temp page is non-null only if an entry was read, and it always holds at least one
        // entry, since every pass appends after any reset.
        if (temp != null && index < 6) {
            builder.write(temp!!)
            page.add(temp!!)
        }

        this.book = builder.build()

    }

    fun open(player: Player, index: Int = 0) {
        if (DungeonPlus.pluginManager.dungeonViewType == "CHAT") {
            // The index is not range-checked. With no configured dungeons, page is empty and
            // page[0] throws.
            page[index].sendTo(adaptPlayer(player))

            val json = TellrawJson()
            if (index >= 1) {
                json.append("     §7§n上一页").hoverText("点击返回上一页").runCommand("/dp start page-${index-1}")
            }

            // The next link appears only if a later page exists. With three pages at index 1, both
            // links are shown.
            if (page.size > index + 1) {
                json.append("      §7§n下一页").hoverText("点击前往下一页").runCommand("/dp start page-${index+1}").newLine()
            }

            json.sendTo(adaptPlayer(player))

        } else {
            // The book view ignores index and always sends every page.
            player.sendBook(book)
        }
    }

}
