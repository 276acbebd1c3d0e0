// Stand-in for TabooLib's item tags: an item's NBT compound as plain Kotlin maps and lists.
package org.pelreren.ersha.taboolib.module.nms

enum class ItemTagType {
    END, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, BYTE_ARRAY, STRING, LIST, COMPOUND, INT_ARRAY, LONG_ARRAY;

    companion object {
        fun of(id: Int): ItemTagType = values().getOrElse(id) { END }
    }
}

/** One NBT value: [type] and its plain value (a number or text); lists and compounds are their own classes. */
open class ItemTagData(val type: ItemTagType, private val data: Any?) {

    open fun unsafeData(): Any = data ?: ""

    fun asString(): String = unsafeData().toString()

    fun asList(): ItemTagList = this as? ItemTagList ?: throw IllegalStateException("$type is not a list")

    fun asCompound(): ItemTag = this as? ItemTag ?: throw IllegalStateException("$type is not a compound")

    override fun toString(): String = unsafeData().toString()
}

class ItemTagList(private val list: MutableList<ItemTagData> = ArrayList()) :
    ItemTagData(ItemTagType.LIST, null), MutableList<ItemTagData> by list {

    override fun unsafeData(): Any = list

    override fun toString(): String = list.toString()
}

class ItemTag(private val map: MutableMap<String, ItemTagData> = LinkedHashMap()) :
    ItemTagData(ItemTagType.COMPOUND, null), MutableMap<String, ItemTagData> by map {

    override fun unsafeData(): Any = map

    override fun toString(): String = map.toString()
}
