// Stand-in for TabooLib's NMS item tag access: reads an item's NBT through the server's 1.12 NMS classes.
package org.pelreren.ersha.taboolib.module.nms

import org.bukkit.inventory.ItemStack

/** The item's NBT compound (empty when it has none, or when the server offers no NMS item data). */
fun ItemStack.getItemTag(): ItemTag {
    // Where a lookup fails on a version whose NMS members differ from 1.12, the tag comes back
    // empty, where TabooLib reads tags on each version it supports.
    return try {
        val craftItemStack = Class.forName("org.bukkit.craftbukkit.${MinecraftVersion.minecraftVersion}.inventory.CraftItemStack")
        val nmsItem = craftItemStack.getMethod("asNMSCopy", ItemStack::class.java).invoke(null, this) ?: return ItemTag()
        val tag = nmsItem.javaClass.getMethod("getTag").invoke(nmsItem) ?: return ItemTag()
        NbtReader.read(tag) as? ItemTag ?: ItemTag()
    } catch (e: ReflectiveOperationException) {
        ItemTag()
    } catch (e: LinkageError) {
        ItemTag()
    }
}

/** Turns NBTBase objects (1.12 member names) into item tag data. */
private object NbtReader {

    fun read(nbt: Any): ItemTagData {
        val type = ItemTagType.of((call(nbt, "getTypeId") as Number).toInt())
        return when (type) {
            ItemTagType.COMPOUND -> {
                val tag = ItemTag()
                @Suppress("UNCHECKED_CAST")
                val keys = call(nbt, "c") as Set<String>
                for (key in keys) {
                    val value = nbt.javaClass.getMethod("get", String::class.java).invoke(nbt, key) ?: continue
                    tag[key] = read(value)
                }
                tag
            }
            ItemTagType.LIST -> {
                val list = ItemTagList()
                val size = call(nbt, "size") as Int
                for (i in 0 until size) {
                    list += read(nbt.javaClass.getMethod("i", Int::class.javaPrimitiveType).invoke(nbt, i))
                }
                list
            }
            ItemTagType.STRING -> ItemTagData(type, call(nbt, "c_") as String)
            else -> ItemTagData(type, number(type, nbt.toString()))
        }
    }

    private fun call(target: Any, name: String): Any? = target.javaClass.getMethod(name).invoke(target)

    /** Minecraft writes numbers with a type letter: 5b, 5s, 5, 5L, 5.0f, 5.0d. */
    private fun number(type: ItemTagType, text: String): Any {
        val plain = text.trimEnd('b', 'B', 's', 'S', 'l', 'L', 'f', 'F', 'd', 'D')
        return when (type) {
            ItemTagType.BYTE -> plain.toByteOrNull() ?: text
            ItemTagType.SHORT -> plain.toShortOrNull() ?: text
            ItemTagType.INT -> plain.toIntOrNull() ?: text
            ItemTagType.LONG -> plain.toLongOrNull() ?: text
            ItemTagType.FLOAT -> plain.toFloatOrNull() ?: text
            ItemTagType.DOUBLE -> plain.toDoubleOrNull() ?: text
            else -> text
        }
    }
}
