// Stand-in for TabooLib's Components factory: builds chat components.
package org.pelreren.ersha.taboolib.module.chat

object Components {

    fun empty(): RawMessage = RawMessage()
}
