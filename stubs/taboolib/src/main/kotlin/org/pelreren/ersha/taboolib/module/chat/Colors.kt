// Stand-in for TabooLib's colour helpers: '&' codes to '§' codes and back to plain text.
package org.pelreren.ersha.taboolib.module.chat

private val AMPERSAND_CODE = Regex("&([0-9a-fk-orA-FK-OR])")

private val SECTION_CODE = Regex("§[0-9a-fk-orxA-FK-ORX]")

/** Turns '&' colour codes into '§' codes ("&6Gold" -> "§6Gold"). */
fun String.colored(): String = replace(AMPERSAND_CODE, "§$1")

fun List<String>.colored(): List<String> = map { it.colored() }

/** Removes '§' colour codes ("§6Gold" -> "Gold"). */
fun String.uncolored(): String = replace(SECTION_CODE, "")
