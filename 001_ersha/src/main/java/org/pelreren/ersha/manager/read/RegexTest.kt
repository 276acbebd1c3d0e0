/*
 * Runs a sample regex on one lore line and prints its captured groups.
 */
package org.pelreren.ersha.manager.read

fun main () {
    val content = "物理伤害 : 1"
    val regex = ".*?物理伤害.*?([ +-]{0,9}[0-9]?[0-9.+-]+)".toRegex()
    val result = regex.find(content)
    println(result?.groupValues)
}
