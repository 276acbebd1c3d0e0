/*
 * Top-level versions of the name conversions that AttributeComponent declares, plus a reverse
 * lookup from a placeholder to an attribute name.
 */
package org.pelreren.ersha.attribute

import org.pelreren.ersha.AttributePlus.attributeManager

fun String.toPlaceholder(): String {
    return try {
        attributeManager.attributeData[this]!![1].toString()
    } catch (e: NullPointerException) {
        attributeManager.serverKey[this]!!.toPlaceholder()
    }
}

fun String.fromPlaceholderGetName(): String {
    // A placeholder that has no placeholderKey entry is returned unchanged.
    return attributeManager.placeholderKey[this] ?: this
}

fun String.toServerName(): String {
    return try {
        attributeManager.defaultKey[this] ?: this
    } catch (e: NullPointerException) {
        this
    }
}

fun String.toDefaultName(): String {
    return try {
        attributeManager.serverKey[this]!!
    } catch (e: NullPointerException) {
        this
    }
}
