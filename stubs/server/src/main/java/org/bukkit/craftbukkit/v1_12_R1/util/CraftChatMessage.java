// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.util.CraftChatMessage): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Renders a JSON chat component as one line of text: the text, each clickable part followed by
 * " [<command or url>]", each part with hover text followed by " (hover: <text>)". Colours are ignored;
 * line breaks become " | ".
 */
public final class CraftChatMessage {
    private CraftChatMessage() {
    }

    public static String render(String json) throws JsonParseException {
        JsonElement element = JsonParser.parseString(json);
        return render(element).replace("\r", "").replace("\n", " | ");
    }

    /** True when the text is a JSON component (object, array or JSON string) rather than plain text. */
    public static boolean isJson(String text) {
        String t = text.trim();
        if (!(t.startsWith("{") || t.startsWith("[") || t.startsWith("\""))) {
            return false;
        }
        try {
            JsonParser.parseString(t);
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }

    public static String render(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e.isJsonPrimitive()) {
            return e.getAsString();
        }
        if (e.isJsonArray()) {
            StringBuilder b = new StringBuilder();
            for (JsonElement part : (JsonArray) e) {
                b.append(render(part));
            }
            return b.toString();
        }
        JsonObject o = e.getAsJsonObject();
        StringBuilder b = new StringBuilder();
        if (o.has("text")) {
            b.append(render(o.get("text")));
        } else if (o.has("translate")) {
            b.append(o.get("translate").getAsString());
            if (o.has("with")) {
                b.append(' ').append(render(o.get("with")));
            }
        }
        if (o.has("extra")) {
            b.append(render(o.get("extra")));
        }
        if (o.has("clickEvent") && o.get("clickEvent").isJsonObject()) {
            JsonObject click = o.getAsJsonObject("clickEvent");
            if (click.has("value")) {
                b.append(" [").append(render(click.get("value"))).append(']');
            }
        }
        if (o.has("hoverEvent") && o.get("hoverEvent").isJsonObject()) {
            JsonObject hover = o.getAsJsonObject("hoverEvent");
            JsonElement value = hover.has("value") ? hover.get("value") : hover.get("contents");
            if (value != null) {
                b.append(" (hover: ").append(render(value)).append(')');
            }
        }
        return b.toString();
    }
}
