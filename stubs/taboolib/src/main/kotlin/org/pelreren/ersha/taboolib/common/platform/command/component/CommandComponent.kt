// Stand-in for TabooLib's command components (newer package): the same classes as CommandBuilder's.
package org.pelreren.ersha.taboolib.common.platform.command.component

import org.pelreren.ersha.taboolib.common.platform.command.CommandBuilder

typealias CommandExecutor<T> = CommandBuilder.CommandExecutor<T>

typealias CommandSuggestion<T> = CommandBuilder.CommandSuggestion<T>

typealias CommandComponent = CommandBuilder.CommandComponent

typealias CommandBase = CommandBuilder.CommandBase

typealias CommandComponentLiteral = CommandBuilder.CommandComponentLiteral

typealias CommandComponentDynamic = CommandBuilder.CommandComponentDynamic
