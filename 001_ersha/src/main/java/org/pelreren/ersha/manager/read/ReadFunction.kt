/*
 * Pulls numbers out of item lore text. The regex templates for a key get that key and a value
 * capture group filled in, then are matched against uncoloured lore. The captured text becomes a
 * two-number lower and upper bound. The file also strips colour codes and reads item names.
 */
package org.pelreren.ersha.manager.read

import kotlin.text.Regex

import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.taboolib.common5.util.replace
import org.pelreren.ersha.taboolib.module.chat.uncolored
import org.pelreren.ersha.taboolib.module.nms.getName
import org.pelreren.ersha.tool.Tools.merge


// 空气常量
const val air = ""
const val air_block = " "

// 符号常量
const val point = "."
const val rod = "-"

// 正则表达式常量
val regex = Regex("[^0-9-+.]+")
val check = Regex("[0-9] - [0-9]")

// Key寻找与比对
fun regexes(key: String): List<String> = AttributePlus.readManager.regexes[key]?: emptyList()

fun fromFormat(content: String, key: String, regexes: List<String>): List<String> = content.fromFormatOrNull(key, regexes) ?: emptyList()

fun String.fromFormatOrNull(key: String, regexes: List<String>): List<String>? {
    val currentContent = this.uncolored()
    // Templates are tried in order, and the first one that matches returns its capture groups. A
    // null result means no template matched.
    regexes.replace("{key}" to key).forEach {
        it.getRegexFormat(currentContent).run {
            fromRegex(currentContent, this)?.also { result ->
                return@fromFormatOrNull result
            }
        }
    }

    return null
}

fun fromRegex(content: String, regex: String): List<String>? = Regex(regex).run {
    // Group 0, the whole match, is dropped so that only the capture groups remain.
    find(content)
}?.groupValues?.run { subList(1, this.size) }

/**
 * Lore such as "3 - 5" (a digit, a spaced dash, then a digit) gets a pattern that allows spaces
 * inside the value.
 */
fun String.getRegexFormat(content: String): String = if (content.contains(check)) {
    replace("@value", "([ +-]{0,9}[0-9]?[ 0-9.+-]+)")
} else {
    replace("@value", "([ +-]{0,9}[0-9]?[0-9.+-]+)")
}

// 扫描结果合并到已有数据
fun String.convertSaveToData(data: Array<Number>) {
    data merge convertToData()
}

// 扫描结果转随机数
fun String.convertToData(): Array<Number> {
    val currentKey = removePrefix(point)
    // Keeps only digits, signs and dots, so "velocity 3-5" becomes "3-5", which is then split at
    // the dash.
    val scanContent = currentKey.replace(regex, air)
    val keys = scanContent.split(rod)
    val preKey = keys.first().replace(air_block, air)
    val nxtKey = keys.last().replace(air_block, air)
    var key1: Number
    var key2: Number
    // "-3" gives -3.0 for both bounds. "3" and "3-5" take the middle branch, giving 3.0/3.0 and
    // 3.0/5.0. "3-" takes the first part for both bounds. Any unparsable part counts as 0.0.
    when {
        // -velocity 3
        preKey.isEmpty() && nxtKey.isNotEmpty() -> key1 = (nxtKey.toDoubleOrNull() ?: 0.0)
                .negative().run {
                    key2 = this
                    this
                }
        // velocity 3-5
        preKey.isNotEmpty() && nxtKey.isNotEmpty() -> {
            key1 = preKey.toDoubleOrNull() ?: 0.0
            key2 = nxtKey.toDoubleOrNull() ?: 0.0
            // A reversed range such as "5-3" collapses to 5.0 for both bounds.
            if (key1.toDouble() >= key2.toDouble()) {
                key1.toDouble().run {
                    key1 = this
                    key2 = this
                }
            }
        }
        // velocity 3-
        else -> key1 = (preKey.toDoubleOrNull() ?: 0.0).run {
            key2 = this
            this
        }
    }
    return arrayOf(key1, key2)
}

// 去除颜色
fun String.delcolord(): String {
    // Removes § followed by one letter or digit, then § and one or more # followed by six letters
    // or digits.
    return this.replace(Regex("§+[a-zA-Z0-9]"), "").replace(Regex("§#+[a-zA-Z0-9]{6}"), "")
}

// 相反数扩展
private fun Double.negative(): Double = (this * -1)

// 获取物品名
fun ItemStack?.getItemName(): String = this?.getName() ?: "未知物品名"
