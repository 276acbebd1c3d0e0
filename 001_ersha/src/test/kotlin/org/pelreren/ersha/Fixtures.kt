package org.pelreren.ersha

import org.bukkit.Material
import org.bukkit.craftbukkit.Console
import org.bukkit.entity.EntityType
import org.bukkit.entity.LivingEntity
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.fail
import org.pelreren.ersha.api.AttributeAPI

/** A sword with these lore lines. */
fun item(vararg lore: String) = ItemStack(Material.DIAMOND_SWORD).apply { itemMeta = itemMeta.apply { this.lore = lore.toList() } }

/** Waits up to five seconds for [check] to hold. */
fun eventually(what: String, check: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!check()) {
        if (System.currentTimeMillis() > end) fail<Unit>("timed out waiting for $what")
        Thread.sleep(50)
    }
}

/** A zombie with 1000 health next to [near]. */
fun Console.mob(near: LivingEntity): LivingEntity = server().callOnMain {
    (near.world.spawnEntity(near.location, EntityType.ZOMBIE) as LivingEntity).apply {
        maxHealth = 1000.0
        health = 1000.0
    }
}

/** Puts [item] in [entity]'s main hand and waits until its attributes are read. */
fun Console.hold(entity: LivingEntity, item: ItemStack) {
    server().callOnMain { entity.equipment.setItemInMainHand(item) }
    AttributeAPI.updateAttribute(entity)
    eventually("the held item's attributes") { AttributeAPI.getAttrData(entity).attributeValue.isNotEmpty() }
}

/** [attacker] hits [target] for 1 through the server; the health the target lost. */
fun Console.hit(attacker: LivingEntity, target: LivingEntity): Double = server().callOnMain {
    val before = target.health
    target.damage(1.0, attacker)
    before - target.health
}
