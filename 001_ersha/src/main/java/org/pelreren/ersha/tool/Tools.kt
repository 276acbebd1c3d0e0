/*
 * Helpers for attribute math and plugin plumbing: a percentage roll, merges that add or subtract
 * value arrays and name-to-number maps, mostly in place on the receiver, percentage scaling,
 * firing a Bukkit event with a cancellation callback, and config reads that store their default.
 */
package org.pelreren.ersha.tool

import org.bukkit.Bukkit
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.attribute.data.AttributeSource
import org.pelreren.ersha.taboolib.module.configuration.Configuration
import org.pelreren.ersha.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.taboolib.platform.type.BukkitProxyEvent

object Tools {

    /**
     * value is a percentage: chance(30.0) passes when the random double times 100 is at most 30.
     */
    fun chance(value: Double) = (AttributePlus.random.nextDouble() * 100 <= value)

    /**
     * Mutates the receiver, which must be at least as long as numbers; any type but ADD subtracts,
     * e.g. [5, 2] minus [1, 1] gives [4.0, 1.0].
     */
    fun Array<Number>.merge(type: AttributeSource.OperationType, numbers: Array<Number>): Array<Number> {
        for (i in numbers.indices) this[i] = if (type == AttributeSource.OperationType.ADD) this[i].toDouble() + numbers[i].toDouble() else this[i].toDouble() - numbers[i].toDouble()
        return this
    }

    infix fun Array<Number>.merge(numbers: Array<Number>): Array<Number> {
        for (i in numbers.indices) this[i] = this[i].toDouble() + numbers[i].toDouble()
        return this
    }

    fun HashMap<String, Array<Number>>.merge(map: HashMap<String, Array<Number>>): HashMap<String, Array<Number>> {
        map.entries.forEach {
            val value = if (containsKey(it.key)) this[it.key]!!.merge(it.value) else it.value
            // Storing a clone keeps the receiver from sharing the caller's array for new keys.
            put(it.key, value.clone())
        }
        return this
    }

    fun Map<String, Double>.merge(type: AttributeSource.OperationType, map: Map<String, Double>): HashMap<String, Double> {
        // Cast, not copied: the receiver must be a HashMap and is mutated.
        val data = this as HashMap<String, Double>
        // Absent keys are added only for ADD, so {a=5} minus {a=2, b=1} yields {a=3}.
        map.keys.forEach {
            if (data.containsKey(it)) {
                if (type == AttributeSource.OperationType.ADD)
                    data[it] = data[it]!! + (map[it] ?: 0.0)
                else
                    data[it] = data[it]!! - (map[it] ?: 0.0)
            } else if (type == AttributeSource.OperationType.ADD) {
                data[it] = map[it] ?: 0.0
            }
        }
        return data
    }

    fun merge(aMap: Map<String, Double>, bMap: Map<String, Double>): HashMap<String, Double> {
        // A fresh map leaves both inputs untouched; shared keys are summed.
        val newMap = hashMapOf<String, Double>()
        newMap.merge(AttributeSource.OperationType.ADD, aMap)
        newMap.merge(AttributeSource.OperationType.ADD, bMap)
        return newMap
    }

    fun getPercentage(attrValues: Array<Number>, percentage: Double): Array<Number> {
        // Two slots only, so attrValues may hold at most two entries; [10, 20] at 50 gives [5.0,
        // 10.0].
        val newNumber = arrayOf<Number>(0.0, 0.0)
        for (i in attrValues.indices) newNumber[i] = attrValues[i].toDouble() * percentage / 100
        return newNumber
    }

    // 发送 Bukkit 事件
    fun eventCall(event: BukkitProxyEvent, cancelledBlock: () -> Unit) {
        // When the event is scheduled, it runs on a later tick, so its isCancelled check runs in
        // the same task, after the listeners.
        if (MinecraftVersion.major >= 5)
            Bukkit.getScheduler().runTask(AttributePlus.instance.plugin, Runnable {
                Bukkit.getPluginManager().callEvent(event)
                if (event.isCancelled) cancelledBlock()
            })
        else {
            Bukkit.getPluginManager().callEvent(event)
            if (event.isCancelled) cancelledBlock()
        }
    }

    object Tool {

        /**
         * Stored values are cast unchecked to T; a missing path writes its default back unless
         * type is "other" or the default prints as empty.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> getData(config: Configuration, path: String, type: String = "all", defaultValue: () -> T): T {
            return if (config.contains(path)) {
                config[path] as T
            } else {
                val value = defaultValue()
                if (type != "other") {
                    if (value.toString().isNotEmpty()) {
                        config[path] = value
                    }
                }
                value
            }
        }
    }
}
