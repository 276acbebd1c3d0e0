package org.pelreren.ersha.manager.data

/**
 * A key and its value.
 */
data class Data<K, V>(val key: K, val value: V)
