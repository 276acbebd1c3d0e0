/*
 * Holds the registry that reads item lore: named read components and embedded conditions, format
 * regexes from the format config, cache placeholders and custom condition groups. onReload must
 * run first. It picks which attribute value reader is registered, fills the regex and custom group
 * maps, and initializes cachePlaceholders. checkCondition then uses getKey to find lore lines that
 * contain a known attribute key, and asks every boolean read component to accept each of them.
 */
package org.pelreren.ersha.manager.read

import java.util.concurrent.ConcurrentHashMap
import org.bukkit.entity.Player
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.component.DescriptionRead
import org.pelreren.ersha.api.component.EmbeddedCondition
import org.pelreren.ersha.attribute.data.AttributeSource
import org.pelreren.ersha.manager.read.sub.AdvancedAttributeValueRead
import org.pelreren.ersha.manager.read.sub.AttributeValueRead
import org.pelreren.ersha.taboolib.common5.util.replace

class ReadManager {

    /**
     * Keyed by the name given to register, or else the component's simple class name; onReload
     * removes the unused reader by that class name.
     */
    val readWay = ConcurrentHashMap<String, ReadComponent>();
    val conditionWay = ConcurrentHashMap<String, EmbeddedCondition>();
    val regexes = HashMap<String, List<String>>();
    lateinit var cachePlaceholders: List<String>;

    private val customs = HashMap<String, CustomConditionGroup>();

    private var originalFormat = false;

    /**
     * Applied to every format string list loaded in onReload, turning each "@$" into "$".
     */
    private val replaces = arrayOf(
            "@$" to "$",
    );

    fun onReload() {
        // The format file is reloaded only when an earlier load has already run.
        if (this::cachePlaceholders.isInitialized)
            AttributePlus.format.reload();
        this.originalFormat = AttributePlus.format.getBoolean("original-logic-format", false);
        // Only one attribute value reader is kept: the other one is removed under its class name
        // before the chosen one is registered.
        if (!this.originalFormat) {
            this.readWay.remove("AttributeValueRead");
            AdvancedAttributeValueRead().register();
            regexes["attribute-read-format"] = AttributePlus.format.getStringList("attribute-read-format").replace(*this.replaces);

            AttributePlus.format.getConfigurationSection("condition-read-format")?.getKeys(false)?.forEach {
                // Each child of condition-read-format gets its own entry, e.g. a child named level
                // is stored as condition-read-format-level.
                regexes["condition-read-format-$it"] = AttributePlus.format.getStringList("condition-read-format.$it").replace(*this.replaces);
            }
        } else {
            this.readWay.remove("AdvancedAttributeValueRead");
            AttributeValueRead().register();
        }
        this.cachePlaceholders = AttributePlus.format.getStringList("cache-placeholder");
        AttributePlus.format.getConfigurationSection("custom-condition-component")
                ?.getKeys(false)
                ?.forEach { name ->
                    val key = AttributePlus.format.getString("custom-condition-component.$name.key")
                    val conditions = AttributePlus.format.getStringList("custom-condition-component.$name.conditions")
                    val formats = AttributePlus.format.getStringList("custom-condition-component.$name.formats")
                    val message = AttributePlus.format.getString("custom-condition-component.$name.message")
                    // Groups without a key are skipped, and a repeated key replaces the earlier
                    // group.
                    if (key != null) {
                        customs[key] = CustomConditionGroup(key, conditions, formats.replace(*replaces), message)
                        AttributePlus.attributeManager.increaseKey(key)
                    }
                }
    }

    /**
     * Returns false at the first lore line that holds a known key and is rejected by any boolean
     * component. An item with no meta or no lore gets an empty list and passes.
     */
    fun checkCondition(player: Player, item: ItemStack, type: EquipmentSlot? = null): Boolean {
        val source = AttributeSource().apply {
            slot = type;
            itemStack = item;
            lore = this.itemStack?.itemMeta?.lore ?: ArrayList();
        }
        val lore = source.lore?.map { it.delcolord() }
        val components = readWay.values.filter { it.type == DescriptionRead.AttributeReadType.BOOLEAN }
        lore?.forEach {
            println(it)
            val key = getKey(it)
            println(key)
            if (key != null) {
                components.forEach { component ->
                    val state = component.condition(player, it, source)
                    println("state $state")
                    if (!state)
                        return false
                }
            }
        }

        return true
    }


    /**
     * Returns null when no default key occurs in the line.
     */
    fun getKey(line: String): String? {
        // 为了防止标签包含关系的问题，最终取用最长匹配
        return AttributePlus.attributeManager.defaultKey.values.filter { line.contains(it) }.maxByOrNull { it.length }
    }

    fun register(any: Any, name: String? = null) {
        // A name already in use is overwritten. Objects of neither type are ignored, and a
        // ReadComponent is never stored in conditionWay.
        val key = name ?: any::class.java.simpleName;
        if (any is ReadComponent)
            this.readWay[key] = any;
        else if (any is EmbeddedCondition)
            this.conditionWay[key] = any;
    }

    fun unregister(any: Any, name: String? = null) {
        val key = name ?: any::class.java.simpleName;
        if (any is ReadComponent)
            this.readWay.remove(key);
        else if (any is EmbeddedCondition)
            this.conditionWay.remove(key);
    }

    fun getCustomGroup(lore: String): CustomConditionGroup? {
        // Returns the first group whose key occurs in the line; when several keys match, the
        // HashMap's iteration order decides which one wins.
        this.customs.forEach {
            if (lore.contains(it.key)) {
                return it.value;
            }
        }
        return null;
    }
}
