// Stand-in for TabooLib's ParsedAction: an action read from a script, run through a frame.
package org.pelreren.ersha.taboolib.library.kether

import org.pelreren.ersha.taboolib.module.kether.ScriptAction

class ParsedAction<T> internal constructor(internal val action: ScriptAction<T>)
