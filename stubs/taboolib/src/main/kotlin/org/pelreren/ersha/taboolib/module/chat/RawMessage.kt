// Stand-in for TabooLib's RawMessage: chat text with click and hover actions, sent as a JSON component.
package org.pelreren.ersha.taboolib.module.chat

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender

open class RawMessage {

    private class Part(val text: String) {
        var hover: String? = null
        var clickAction: String? = null
        var clickValue: String? = null
        var insertion: String? = null
    }

    private val parts = ArrayList<Part>()

    fun append(text: String): RawMessage {
        parts += Part(text)
        return this
    }

    fun newLine(): RawMessage = append("\n")

    /** Shows [text] when the pointer is over the last appended text. */
    fun hoverText(text: String): RawMessage {
        last().hover = text
        return this
    }

    /** Makes a click on the last appended text run [command]. */
    fun runCommand(command: String): RawMessage = click("run_command", command)

    /** Makes a click on the last appended text put [command] into the chat box. */
    fun suggestCommand(command: String): RawMessage = click("suggest_command", command)

    /** Makes a click on the last appended text open [url]. */
    fun openURL(url: String): RawMessage = click("open_url", url)

    /** Makes a shift-click on the last appended text insert [text] into the chat box. */
    fun insertion(text: String): RawMessage {
        last().insertion = text
        return this
    }

    private fun click(action: String, value: String): RawMessage {
        val part = last()
        part.clickAction = action
        part.clickValue = value
        return this
    }

    private fun last(): Part {
        if (parts.isEmpty()) append("")
        return parts.last()
    }

    /** The JSON chat component: {"text":"","extra":[...]} with clickEvent/hoverEvent on the parts that have them. */
    fun toRawMessage(): String {
        val extra = JsonArray()
        for (part in parts) {
            val json = JsonObject()
            json.addProperty("text", part.text)
            if (part.clickAction != null) {
                json.add("clickEvent", JsonObject().also {
                    it.addProperty("action", part.clickAction)
                    it.addProperty("value", part.clickValue)
                })
            }
            if (part.insertion != null) json.addProperty("insertion", part.insertion)
            if (part.hover != null) {
                json.add("hoverEvent", JsonObject().also {
                    it.addProperty("action", "show_text")
                    it.addProperty("value", part.hover)
                })
            }
            extra.add(json)
        }
        val root = JsonObject()
        root.addProperty("text", "")
        if (extra.size() > 0) root.add("extra", extra)
        return root.toString()
    }

    fun toPlainText(): String = parts.joinToString("") { it.text }

    /** A player gets the JSON component (through the console's `tellraw`); any other sender gets the plain text. */
    fun sendTo(sender: ProxyCommandSender) {
        val origin = sender.origin
        if (origin is Player) {
            // This goes through the vanilla tellraw command and the player's name, unlike
            // TabooLib, which sends the component to the player directly.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "tellraw ${origin.name} ${toRawMessage()}")
        } else {
            sender.sendMessage(toPlainText())
        }
    }

    override fun toString(): String = toRawMessage()
}

/** The older name of the same message. */
typealias TellrawJson = RawMessage
