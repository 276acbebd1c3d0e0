/*
 * Serves placeholder values for one entity's attribute data, preferring values loaded from the
 * database. Each loaded value is handed out once and then removed. Saving recomputes every cached
 * placeholder from the live data and writes the whole map as JSON under the entity's UUID.
 */
package org.pelreren.ersha.attribute.data

import org.bukkit.entity.Player
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.attribute.fromPlaceholderGetName
import org.pelreren.ersha.manager.database.getDatabase

class AttributeVariableData(val data: AttributeData) {

    private var variables: HashMap<String, Number> = hashMapOf()

    /**
     * Always returns two equal or live values. A stored variable is consumed, so with 5.0 stored
     * the first call gives [5.0, 5.0] and later calls read live data.
     */
    fun getAttributeValue(placeholder: String): Array<Number> {
        return when {
            variables.containsKey(placeholder) -> {
                (variables.remove(placeholder) ?: 0.0).run { arrayOf(this, this) }
            }
            placeholder.equals("combatPower", true) -> {
                data.combatPower.run { arrayOf(this, this) }
            }
            else -> {
                data.getAttributeValue(placeholder.fromPlaceholderGetName())
            }
        }
    }

    fun fromDatabase(player: Player): AttributeVariableData {
        getDatabase().getVariables(player)?.let {
            // Gson output replaces the map wholesale, but a null database result keeps the current
            // map.
            variables = AttributePlus.gson.fromJson(it, variables.javaClass)
        }
        return this
    }

    fun saveToDatabase() {
        AttributePlus.readManager.cachePlaceholders.forEach { placeholder ->
            if (placeholder == "combatPower") {
                variables["combatPower"] = data.combatPower
            } else {
                // Only the last element of the live value array is stored.
                data.getAttributeValue(placeholder.fromPlaceholderGetName()).last().let {
                    variables[placeholder] = it
                }
            }
        }
        getDatabase().saveVariables(data.sourceEntity.uniqueId, AttributePlus.gson.toJson(variables))
    }

}
