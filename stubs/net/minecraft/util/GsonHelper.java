// Stand-in for Minecraft's GsonHelper: typed JSON member reads with the game's error messages.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    private static JsonElement member(JsonObject o, String key) {
        if (!o.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find a value");
        return o.get(key);
    }
    public static String m_13906_(JsonObject o, String key) {
        JsonElement e = member(o, key);
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + key + " to be a string, was " + e);
        return e.getAsString();
    }
    public static String m_13851_(JsonObject o, String key, String def) { return o.has(key) ? m_13906_(o, key) : def; }
    public static JsonObject m_13930_(JsonObject o, String key) {
        JsonElement e = member(o, key);
        if (!e.isJsonObject()) throw new JsonSyntaxException("Expected " + key + " to be a JsonObject, was " + e);
        return e.getAsJsonObject();
    }
    public static int m_13927_(JsonObject o, String key) {
        JsonElement e = member(o, key);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new JsonSyntaxException("Expected " + key + " to be a Int, was " + e);
        return e.getAsInt();
    }
    public static int m_13824_(JsonObject o, String key, int def) { return o.has(key) ? m_13927_(o, key) : def; }
    public static boolean m_13855_(JsonObject o, String key, boolean def) { return o.has(key) ? o.get(key).getAsBoolean() : def; }
    /**
     * The game's GsonHelper throws JsonSyntaxException unless this member is a JSON number, but
     * this stub reads it with Gson's getAsFloat, so a numeric string is parsed and accepted.
     */
    public static float m_13820_(JsonObject o, String key, float def) { return o.has(key) ? o.get(key).getAsFloat() : def; }
}
