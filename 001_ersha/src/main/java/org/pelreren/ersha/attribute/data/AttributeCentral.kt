/*
 * Keeps an entity's attribute sources in a concurrent map keyed by name and sums their values on
 * request. Adding or removing a source through the regular methods may set the owning
 * AttributeData's percentageChangedState flag, and adding also passes the source to
 * data.runCheckSyncUpdateAttribute; the static variants only change the map. Queries can be
 * limited to the equipment source names listed in AttributeData or to all other sources. Values
 * are summed across sources as a min/max pair in which max never falls below min.
 */
package org.pelreren.ersha.attribute.data

import java.util.concurrent.ConcurrentHashMap

/**
 * 属性数据管理
 */
class AttributeCentral(val data: AttributeData) {
    /**
     * Keyed by source name, so adding under an existing name replaces the earlier source.
     */
    private val sources = ConcurrentHashMap<String, AttributeSource>()

    /**
     * 总战斗力
     */
    val combatPower: Double
        get() = sources.values.sumOf(AttributeSource::combatPower)

    fun containsSource(name: String): Boolean =
        sources.containsKey(name)

    /**
     * 获取指定来源的属性数据
     */
    fun getAttributeSource(name: String): AttributeSource? =
        sources[name]

    /**
     * 添加一个属性来源
     */
    fun addSource(name: String, source: AttributeSource) {
        // Stored before the flag check, so that check's scan of sources.values includes this
        // source.
        sources[name] = source
        checkPercentageChangedState(name, source)
        data.runCheckSyncUpdateAttribute(source)
    }

    /**
     * 移除一个属性来源
     */
    fun removeSource(name: String): AttributeSource? =
        sources.remove(name)?.also {
            // Runs after removal, so the flag check's scan no longer sees the removed source.
            checkPercentageChangedState(name, it)
        }

    /**
     * 移除对应的属性来源
     *
     * @param names 欲移除属性来源的名称
     * @param filter 是否在白名单中执行
     */
    fun removeSources(names: List<String>, filter: Boolean = false): Map<String, AttributeSource?> {
        // Without filter every requested name gets an entry, null when absent; with filter only
        // names currently present are removed and returned. For names [a, x] and sources {a}:
        // false gives {a=A, x=null}, true gives {a=A}.
        val list = if (!filter) {
            names.associateWith(sources::remove)
        } else {
            sources.keys.toList()
                    .filter { names.contains(it) }
                    .associateWith(sources::remove)
        }

        list.forEach { (name: String, source: AttributeSource?) ->
            if (source != null) checkPercentageChangedState(name, source)
        }
        return list
    }

    /**
     * 添加永久属性来源
     */
    fun addStaticSource(name: String, source: AttributeSource) {
        // Unlike addSource, this neither touches percentageChangedState nor calls
        // runCheckSyncUpdateAttribute.
        sources[name] = source
    }

    /**
     * 删除永久属性来源
     */
    fun removeStaticSource(name: String): AttributeSource? =
        sources.remove(name)

    /**
     * 所有来源中属于装备类的属性
     */
    fun getEquipmentSources(): Map<String, AttributeSource> {
        return getAttributeSources(AttributeData.equipmentSources, false)
    }

    /**
     * 所有来源中不属于装备类的属性
     */
    fun getAPISources(): Map<String, AttributeSource> {
        // Same name list as getEquipmentSources, inverted, so the two results split the sources
        // between them.
        return getAttributeSources(AttributeData.equipmentSources, true)
    }

    /**
     * 根据白名单获取来源
     * @param names 白名单
     * @param filter 是否不在名单内的属性
     */
    fun getAttributeSources(names: List<String>? = null, filter: Boolean = false): Map<String, AttributeSource> =
        names?.let {
            // A null names list skips this filter and returns the live source map itself rather
            // than a filtered copy.
            sources.filterKeys { name ->
                if (!filter) it.contains(name)
                else !it.contains(name)
            }
        } ?: sources

    /**
     * 获取指定属性的数值
     *
     * @param name 目标属性
     * @param sources 可传入属性来源列表，否则默认使用玩家身上所有来源
     */
    fun getAttributeValue(name: String, sources: Collection<AttributeSource>? = null): Array<Number> {
        val sumSources = sources ?: this.sources.values
        // The first element is the minimum and the last is the maximum, and a missing attribute
        // counts as 0. Sources [5, 10] and [3] give min 8 and max 13.
        val min = sumSources.sumOf { it.attributeValue[name]?.first()?.toDouble() ?: 0.0 }
        val max = sumSources.sumOf { it.attributeValue[name]?.last()?.toDouble() ?: 0.0 }
        // Raises max to min when entries are reversed: a single source [10, 4] gives [10, 10].
        return arrayOf(min, max.coerceAtLeast(min))
    }

    /**
     * 获取指定属性的数值
     *
     * @param names 目标属性列表
     */
    fun getAttributeValues(names: Collection<String>? = null): Map<String, Array<Number>> =
        (names ?: sources.values.getAttributes()).associateWith { getAttributeValue(it) }

    /**
     * 获取装备类属性的数值
     *
     * @see getEquipmentSources
     * @see getAttributeValues
     */
    fun getEquipmentAttributeValues(): Map<String, Array<Number>> {
        val sources = getEquipmentSources()
        return sources.values.getAttributes().associateWith {
            getAttributeValue(it, sources.values)
        }
    }

    /**
     * 获取不是装备类属性的数值
     *
     * @see getAPISources
     * @see getAttributeValues
     */
    fun getAPIAttributeValues(): Map<String, Array<Number>> {
        val sources = getAPISources()
        return sources.values.getAttributes().associateWith {
            getAttributeValue(it, sources.values)
        }
    }

    /**
     * 获取指定属性的百分比数值
     *
     * @param name 目标属性
     * @param sources 可传入属性来源列表，否则默认使用玩家身上所有来源
     */
    fun getPercentageValue(name: String, sources: Collection<AttributeSource>? = null): Double {
        val sumSources = sources ?: this.sources.values
        // Sums percentage values across sources, with sources lacking the attribute adding 0.
        return sumSources.sumOf { it.tempPercentage[name] ?: 0.0 }
    }

    /**
     * 获取指定属性的百分比数值
     *
     * @param names 目标属性列表
     */
    fun getPercentageValues(names: Collection<String>? = null): Map<String, Double> =
        (names ?: sources.values.getPercentageAttributes()).associateWith { attribute ->
            getPercentageValue(attribute)
        }

    /**
     * 从所有属性来源提取属性列表
     */
    fun Collection<AttributeSource>.getAttributes(): List<String> {
        // Removes duplicates by checking the list, so names keep the order in which they are first
        // seen.
        val attributes = ArrayList<String>()
        this.forEach { source ->
            source.attributeValue.keys.forEach { name ->
                if (!attributes.contains(name)) {
                    attributes.add(name)
                }
            }
        }
        return attributes
    }

    /**
     * 从所有属性来源提取百分比属性列表
     */
    fun Collection<AttributeSource>.getPercentageAttributes(): List<String> {
        val attributes = ArrayList<String>()
        this.forEach { source ->
            source.tempPercentage.keys.forEach { name ->
                if (!attributes.contains(name)) {
                    attributes.add(name)
                }
            }
        }
        return attributes
    }

    private fun checkPercentageChangedState(name: String, source: AttributeSource) {
        val tempPercentage = source.tempPercentage
        // A source carrying any percentage values sets the flag; this method never clears it.
        if (tempPercentage.isNotEmpty() && !data.percentageChangedState) {
            data.percentageChangedState = true
        }

        // Otherwise, a source other than the named system one that has no percentages of its own
        // still sets the flag when any of its attribute names appear among the percentage
        // attributes of the current sources.
        if (name != "percentage-attribute(system)" &&
                !data.percentageChangedState &&
                source.tempPercentage.isEmpty()
        ) {
            val percentages = sources.values.getPercentageAttributes()
            data.percentageChangedState = source.attributeValue.keys.any(percentages::contains)
        }
    }
}
