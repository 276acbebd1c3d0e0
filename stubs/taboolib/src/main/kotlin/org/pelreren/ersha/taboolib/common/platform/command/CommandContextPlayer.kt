// Stand-in for TabooLib's command helpers: the player(context, id) call form the plug-in also uses.
package org.pelreren.ersha.taboolib.common.platform.command

import org.pelreren.ersha.taboolib.common.platform.ProxyPlayer

/** Same as `context.player(id)`. */
fun player(context: CommandContext<*>, id: String): ProxyPlayer = context.player(id)
