/*
 * Regex group extraction and a coordinate-to-text formatter.
 */
package org.pelreren.ersha.dungeon.utils

import org.bukkit.Location
import java.util.regex.Pattern

object StringUtil {

    fun get(string: String, regex: String, group: Int): String {
        // 造正则
        val pattern = Pattern.compile(regex)
        // Pattern is recompiled on every call.
        val matcher = pattern.matcher(string)
        if (matcher.find()) {
            return matcher.group(group)
        }

        // No match returns this marker, not null.
        return "SCRIPT_ERROR"
    }

    /**
     * Lazy default turns "a <b> <c>" into [b, c], not one span.
     */
    fun getSurroundedList(text: String, regex: String = "<(.*?)>", group: Int = 1): List<String> {
        val list = ArrayList<String>()
        // 造正则
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(text)
        while (matcher.find()) {
            list.add(matcher.group(group))
        }
        return list
    }

    fun toText(location: Location): String {
        // World and rotation are dropped: "1.0,64.0,-3.5".
        return "${location.x},${location.y},${location.z}"
    }
}
