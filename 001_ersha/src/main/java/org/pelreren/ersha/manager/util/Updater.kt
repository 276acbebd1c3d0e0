/*
 * Checks for a newer release off the main thread by fetching a JSON document and reading its url,
 * version and text fields. Both versions are compared as digit-only integers. If the remote one is
 * higher, the text lines go to the console on a repeating async timer. The fields keep their
 * defaults until checkVersion's fetch succeeds.
 */
package org.pelreren.ersha.manager.util

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.bukkit.Bukkit
import org.pelreren.ersha.AttributePlus
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL

class Updater {

    val url = "https://plugin-updates.example/AttributePlus/3X.json"
    /**
     * Non-digits are dropped before parsing, so "3.2.1" becomes 321.
     */
    val pluginVersion =
        AttributePlus.instance.plugin.description.version
            .replace("[^0-9]".toRegex(), "").toInt()
    var version = 0
    var pluginUrl = ""
    var text = listOf<String>()

    fun checkVersion() {
        Bukkit.getScheduler().runTaskAsynchronously(AttributePlus.instance.plugin) {
            try {
                val http = URL(url).openConnection()
                val reader = BufferedReader(InputStreamReader(http.getInputStream(), "UTF-8"))
                val json = Gson().fromJson(reader, JsonObject::class.java)
                pluginUrl = json["url"].asString
                version = json["version"].asString.replace("[^0-9]".toRegex(), "").toInt()
                text = json.getAsJsonArray("text").asJsonArray.map(JsonElement::getAsString).map {
                    // The & to § swap turns these into console color codes.
                    it.replace("&", "§")
                        .replace("{url}", pluginUrl)
                        .replace("{version}", version.toString())
                }
                if (version > pluginVersion) {
                    // Starts after 20 ticks and repeats every 36000 ticks, which is 30 minutes at
                    // 20 ticks per second.
                    Bukkit.getScheduler().runTaskTimerAsynchronously(AttributePlus.instance.plugin, {
                        text.forEach { Bukkit.getConsoleSender().sendMessage(it) }
                    }, 20, 36000)
                }
            } catch (e: Exception) {
                // Any network, parse or missing-field error ends here, and nothing is scheduled.
                Bukkit.getConsoleSender().sendMessage("[AttributePlus]: Update the platform access failure!")
            }
        }
    }
}
