/*
 * Starts one server whose attribute.yml blacklists the lore line 绑定 and the world nether and names
 * attrs as an NBT tag to read. Each test then gives its own player items through the console.
 * After every change, the player's inventory is closed to start a refresh. The test then waits for
 * the expected max health or, for a refused item, for the player's message and a zero 生命力. The
 * test that switches format.yml puts the file back in a finally block, so later tests read with
 * the regex format.
 */
package org.pelreren.ersha

import java.io.File
import org.bukkit.craftbukkit.Console
import org.bukkit.inventory.EquipmentSlot
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.api.enums.AttributeName

/** Lore reading rules, item conditions and blacklists, seen in a player's max health (生命力); one server, a player per test. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class LoreReadTest {

    private lateinit var console: Console
    private lateinit var folder: File

    @BeforeAll
    fun start(@TempDir dir: File) {
        // The config is written before startServer, so the first load already reads the edited
        // lists.
        folder = File(dir, "plugins/AttributePlus").apply { mkdirs() }
        // The shipped attribute.yml from the resources is the base; only three empty lists are
        // filled in.
        val attribute = AttributePlus::class.java.getResource("/attribute.yml")!!.readText()
        File(folder, "attribute.yml").writeText(attribute.replace("limit-attribute-descriptions: []", "limit-attribute-descriptions: [绑定]")
            .replace("limit-attribute-worlds: []", "limit-attribute-worlds: [nether]").replace("attribute-nbt-list: []", "attribute-nbt-list: [attrs]"))
        console = startServer(dir)
    }

    @AfterAll
    fun stop() = console.stop()

    /** Refreshes the player's attributes (closing the inventory) and waits for that max health. */
    private fun refreshTo(name: String, maxHealth: Double) {
        // Closing the inventory starts the refresh, and the new max health arrives later, hence
        // the poll.
        console.run("close $name")
        poll("$name's max health $maxHealth") { console.player(name).maxHealth == maxHealth }
    }

    /** Refreshes, waits for the player's message (printed since line [from]), then checks the item gave nothing. */
    private fun refused(name: String, message: String, from: Int = 0) {
        console.run("close $name")
        // from lets a later call skip messages printed before it, so an earlier refusal is not
        // taken for the new one.
        poll("$name to be told '$message'") { console.output().drop(from).any { it.startsWith("[$name]") && it.contains(message) } }
        // Index 1 is the upper end of 生命力, and 0 there means the item added nothing.
        assertEquals(0.0, AttributeAPI.getAttrData(console.player(name)).getAttributeValue("生命力")[1].toDouble())
    }

    @Test
    fun `lines marked §- are skipped, cut marks cut a line, (%) adds a percentage and the longest key wins`() {
        console.run("join Lina")
        console.run("give Lina hand DIAMOND_SWORD | 生命力: 10 | 生命力: 7 §- | 生命力 §| 20 | 生命力 §< 40 | 生命力: 5 §> 生命力: 20 | 生命力: 50(%) | 护甲穿透: 5")
        // (10 + 20) + 50 %
        refreshTo("Lina", 145.0)
        val data = AttributeAPI.getAttrData(console.player("Lina"))
        // 护甲穿透 contains 护甲, yet the 5 goes to SEE_THROUGH and ARMOR stays 0, because the longer
        // key matches.
        assertEquals(5.0, data.getAttributeValue(AttributeName.SEE_THROUGH.toServerName())[0])
        assertEquals(0.0, data.getAttributeValue(AttributeName.ARMOR.toServerName())[0])
    }

    @Test
    fun `values follow attribute-read-format, or the original logic once format_yml switches to it and the plug-in reloads`() {
        console.run("join Olga")
        // With the regex format only the 10 counts: 100 + 10 = 110.
        console.run("give Olga hand DIAMOND_SWORD | 生命力: +10 点(强化 +5)")
        refreshTo("Olga", 110.0)
        val format = File(folder, "format.yml")
        val regexFormat = format.readText()
        try {
            // The switch takes effect only after a reload; the finally block restores the file and
            // reloads even if the wait fails.
            format.writeText(regexFormat.replace("original-logic-format: false", "original-logic-format: true"))
            console.run("ap reload")
            // every digit after the key: 105
            refreshTo("Olga", 205.0)
        } finally {
            format.writeText(regexFormat)
            console.run("ap reload")
        }
    }

    @Test
    fun `a level requirement refuses the item until the player's level reaches it`() {
        console.run("join Leo")
        console.run("give Leo hand DIAMOND_SWORD Blade | 生命力: 10 | 装备等级: 5")
        // A new player is below level 5, so the refusal names that requirement.
        refused("Leo", "Blade 需要等级 5 以上")
        val leo = console.player("Leo")
        assertFalse(AttributeAPI.checkCondition(leo, leo.inventory.itemInMainHand))
        // After exp 160 the level reaches 5, so the sword counts and the check turns true.
        console.run("exp Leo 160")
        refreshTo("Leo", 110.0)
        assertTrue(AttributeAPI.checkCondition(leo, leo.inventory.itemInMainHand))
    }

    @Test
    fun `a level range refuses the item below and above it, and within it the range's lower bound is the level`() {
        console.run("join Rae")
        console.run("give Rae hand DIAMOND_SWORD Bow | 生命力: 10 | 装备等级: 2-6")
        // As the outcomes show, exp 7 leaves the level below 2, exp 20 puts it inside 2-6 and exp
        // 64 takes it above 6.
        console.run("exp Rae 7")
        refused("Rae", "Bow 需要等级 2 - 6")
        console.run("exp Rae 20")
        refreshTo("Rae", 110.0)
        // Output printed so far is skipped, so the refusal at exp 7 does not satisfy the wait for
        // the second one.
        val from = console.output().size
        console.run("exp Rae 64")
        refused("Rae", "Bow 需要等级 2 - 6", from)
    }

    @Test
    fun `a profession is one of the listed permissions, plain or with ap_`() {
        console.run("join Pia")
        console.run("give Pia hand DIAMOND_SWORD Staff | 生命力: 10 | 职业: 战士/法师")
        refused("Pia", "Staff 需要职业 战士/法师")
        // ap.法师 matches one of 战士/法师 through the ap. prefix.
        console.run("permission Pia ap.法师")
        refreshTo("Pia", 110.0)
    }

    @Test
    fun `an equipment type holds only in its slot`() {
        console.run("join Sam")
        console.run("give Sam hand IRON_HELMET Cap | 生命力: 10 | 装备类型: 头盔")
        refused("Sam", "装备位置不符 (需要 头盔)")
        val sam = console.player("Sam")
        // The same helmet fails the check for the hand slot and passes it for the head slot.
        assertFalse(AttributeAPI.checkCondition(sam, sam.inventory.itemInMainHand, EquipmentSlot.HAND))
        assertTrue(AttributeAPI.checkCondition(sam, sam.inventory.itemInMainHand, EquipmentSlot.HEAD))
        // Clearing the hand removes the refused helmet before one is put on the head.
        console.run("give Sam hand AIR")
        console.run("give Sam head IRON_HELMET Cap | 生命力: 10 | 装备类型: 头盔")
        refreshTo("Sam", 110.0)
    }

    @Test
    fun `a custom condition group's Kether check refuses the item with the group's message`() {
        console.run("join Kai")
        console.run("give Kai hand DIAMOND_SWORD Edge | 生命力: 10 | 强化上限: 12")
        // 12 is above the group's limit of 10, so the item is refused; 8 then passes.
        refused("Kai", "Edge 的强化上限不能超过 10")
        console.run("give Kai hand DIAMOND_SWORD Edge | 生命力: 10 | 强化上限: 8")
        refreshTo("Kai", 110.0)
    }

    @Test
    fun `an embedded Lv_N or Gm_perm after a slash holds back only its own line`() {
        console.run("join Emma")
        console.run("give Emma hand DIAMOND_SWORD | 生命力: 10 | 生命力: 20 /Lv.5 | 生命力: 40 /Gm.vip")
        // Only the unmarked 10 counts at first; the Lv.5 line adds 20 once the level is reached,
        // and the Gm.vip line adds 40 once vip is granted.
        refreshTo("Emma", 110.0)
        console.run("exp Emma 160")
        refreshTo("Emma", 130.0)
        console.run("permission Emma vip")
        refreshTo("Emma", 170.0)
        // Text after the level's number is left out of it: level 10 passes "Lv.10级", not "Lv.11级".
        console.run("give Emma hand DIAMOND_SWORD | 生命力: 10 /Lv.10级 | 生命力: 5 /Lv.11级")
        refreshTo("Emma", 110.0)
    }

    @Test
    fun `blacklisted worlds and lore lines read nothing, attribute-nbt-list tags add lines`() {
        console.run("join Wes")
        // The 绑定 line is blacklisted, so the sword reads nothing and only the helmet's 20 counts.
        console.run("give Wes hand DIAMOND_SWORD | 生命力: 10 | 绑定")
        console.run("give Wes head IRON_HELMET | 生命力: 20")
        refreshTo("Wes", 120.0)
        console.run("give Wes hand STICK")
        // The attrs tag gives the lines 生命力: 30 and 生命力: 1, which add to the helmet's 20: 100 + 20
        // + 31 = 151.
        console.run("nbt Wes attrs 生命力: 30 | 生命力: 1")
        refreshTo("Wes", 151.0)
        // In the blacklisted world nether nothing is read and max health falls back to 100; here
        // the refresh comes without a close.
        console.run("world Wes nether")
        poll("no attributes in nether") { console.player("Wes").maxHealth == 100.0 }
    }
}
