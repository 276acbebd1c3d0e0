// Stand-in for Minecraft 1.18.2-1.20.2 (net.minecraft.util): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.util;

import com.google.gson.JsonObject;

public class ChatDeserializer {
    /** Parses a JSON object. */
    public static JsonObject a(String json) {
        return null;
    }
}
