// Stand-in for TabooLib's Kether ScriptContext: who runs a script.
package org.pelreren.ersha.taboolib.module.kether

import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender

class ScriptContext {

    /** Who the script runs as: `perm` and `player` read it. */
    var sender: ProxyCommandSender? = null
}
