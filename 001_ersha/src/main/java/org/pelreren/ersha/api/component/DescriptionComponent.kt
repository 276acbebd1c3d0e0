package org.pelreren.ersha.api.component

/**
 * A component registered to the read manager, with or without a key.
 */
interface DescriptionComponent {

    /**
     * Each keyless form has a keyed twin below that takes the key to use.
     */
    fun register()

    fun unregister()

    fun register(key: String)

    fun unregister(key: String)
}
