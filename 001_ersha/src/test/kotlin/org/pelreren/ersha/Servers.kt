package org.pelreren.ersha

import java.io.File
import org.bukkit.Material
import org.bukkit.craftbukkit.Console
import org.bukkit.entity.EntityType
import org.bukkit.entity.LivingEntity
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertTrue
import org.pelreren.ersha.api.AttributeAPI

/**
 * Starts the stand-in server with this plug-in, as the README's start command does.
 */
fun startServer(dir: File, vararg standIns: String): Console =
    Console.start(dir, listOf(File(AttributePlus::class.java.protectionDomain.codeSource.location.toURI())), standIns.toList())

/** Waits up to ten seconds for [done] to hold, checking every 20 ms; fails naming [what] when it never does. */
fun poll(what: String = "the condition", done: () -> Boolean) {
    // The deadline is fixed once, before the first check. A condition that already holds returns
    // at once, without sleeping or asserting.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue(System.currentTimeMillis() < end, "timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Writes a file of the server folder (before the start), e.g. a stand-in plug-in's data. */
fun writeFile(dir: File, path: String, text: String) = File(dir, path).apply { parentFile.mkdirs() }.writeText(text)

/** Writes the shipped attribute.yml into the server folder (before the start) with each replacement made. */
fun attributeYml(dir: File, vararg edits: Pair<String, String>) = writeFile(dir, "plugins/AttributePlus/attribute.yml",
    edits.fold(AttributePlus::class.java.getResource("/attribute.yml")!!.readText()) { text, (from, to) -> text.replace(from, to) })

/** Gives the item, closes the inventory and waits until the player's attributes hold the item's first lore key. */
fun Console.give(player: String, slot: String, item: String) {
    run("give $player $slot $item")
    run("close $player")
    // For "Blade | 生命力: 50 | 移速加成: 50" this gives "生命力". An item with no "| " gives the whole text
    // up to its first colon.
    val key = item.substringAfter("| ").substringBefore(":")
    val uuid = player(player).uniqueId
    poll("$player's attributes to read $key") { AttributePlus.attributeManager.entityAttributeData[uuid]?.attributeValue?.containsKey(key) == true }
}

/**
 * Matches whole lines only, not substrings.
 */
fun assertHas(lines: List<String>, line: String) = assertTrue(lines.contains(line), "no '$line' in $lines")

/** A sword with these lore lines. */
fun item(vararg lore: String) = ItemStack(Material.DIAMOND_SWORD).apply { itemMeta = itemMeta.apply { this.lore = lore.toList() } }

/** A zombie with 1000 health next to [near]. */
fun Console.mob(near: LivingEntity): LivingEntity = server().callOnMain {
    (near.world.spawnEntity(near.location, EntityType.ZOMBIE) as LivingEntity).apply {
        // Max health is raised first, because Bukkit rejects health above the current max health.
        maxHealth = 1000.0
        health = 1000.0
    }
}

/** Puts [item] in [entity]'s main hand and waits until its attributes are read. */
fun Console.hold(entity: LivingEntity, item: ItemStack) {
    server().callOnMain { entity.equipment.setItemInMainHand(item) }
    AttributeAPI.updateAttribute(entity)
    // Waits for any attribute at all, so an item without attributes times out here.
    poll("the held item's attributes") { AttributeAPI.getAttrData(entity).attributeValue.isNotEmpty() }
}

/** [attacker] hits [target] for 1 through the server; the health the target lost. */
fun Console.hit(attacker: LivingEntity, target: LivingEntity): Double = server().callOnMain {
    // Before and after are read in one main-thread call, so no other tick changes health between
    // them.
    val before = target.health
    target.damage(1.0, attacker)
    before - target.health
}
