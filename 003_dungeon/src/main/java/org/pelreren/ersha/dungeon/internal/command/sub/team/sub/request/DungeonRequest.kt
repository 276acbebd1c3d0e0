/*
 * Exposes the team request subcommand body, built by passing DungeonRequestRequestClosure to
 * subCommand.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request

import org.pelreren.ersha.dungeon.taboolib.common.platform.command.SimpleCommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand

object DungeonRequest {

    val request: SimpleCommandBody = subCommand(DungeonRequestRequestClosure)
}
