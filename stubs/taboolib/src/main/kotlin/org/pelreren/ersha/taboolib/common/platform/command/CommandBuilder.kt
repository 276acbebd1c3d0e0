// Stand-in for TabooLib's command builders: mainCommand { } and subCommand { } bodies.
package org.pelreren.ersha.taboolib.common.platform.command

import org.pelreren.ersha.taboolib.common.platform.command.component.CommandComponent

/** The body of the command itself (what runs for `/<command>` and its direct arguments). */
class SimpleCommandMain(val func: CommandComponent.() -> Unit)

/** The body of one sub-command. */
class SimpleCommandBody(val func: CommandComponent.() -> Unit)

fun mainCommand(func: CommandComponent.() -> Unit): SimpleCommandMain = SimpleCommandMain(func)

fun subCommand(func: CommandComponent.() -> Unit): SimpleCommandBody = SimpleCommandBody(func)
