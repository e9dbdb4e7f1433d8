// Stand-in for Minecraft's Component: chat text (literal or translated, styled, with siblings); plain string form and JSON form.
package net.minecraft.network.chat;

import com.google.gson.*;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText, com.mojang.brigadier.Message {
    Style m_7383_();
    ComponentContents m_214077_();
    List<Component> m_7360_();
    MutableComponent m_6879_();

    default MutableComponent m_6881_() { return MutableComponent.copyOf(this); }
    @Override default String getString() {
        StringBuilder b = new StringBuilder(m_214077_().text());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }
    default FormattedCharSequence m_7532_() { String s = getString(); return () -> s; }
    default Style getStyle() { return m_7383_(); }
    default List<Component> getSiblings() { return m_7360_(); }
    default MutableComponent copy() { return m_6881_(); }

    static MutableComponent m_237113_(String text) { return MutableComponent.m_237204_(new LiteralContents(text)); }
    static MutableComponent m_237115_(String key) { return MutableComponent.m_237204_(new TranslatableContents(key, null, new Object[0])); }
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.m_237204_(new TranslatableContents(key, null, args)); }
    static MutableComponent m_264568_(String key, String fallback) { return MutableComponent.m_237204_(new TranslatableContents(key, fallback, new Object[0])); }
    static MutableComponent m_264642_(String key, String fallback, Object... args) { return MutableComponent.m_237204_(new TranslatableContents(key, fallback, args)); }
    static MutableComponent m_237119_() { return MutableComponent.m_237204_(ComponentContents.f_237124_); }
    static Component m_130674_(String s) { return s != null ? m_237113_(s) : m_237119_(); }
    static MutableComponent literal(String text) { return m_237113_(text); }
    static MutableComponent translatable(String key) { return m_237115_(key); }
    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }
    static MutableComponent empty() { return m_237119_(); }

    /** JSON form of components (text/translate/with, colour and format flags, click/hover events, extra). */
    class Serializer {
        private static final Gson GSON = new Gson();

        public static String m_130703_(Component c) { return GSON.toJson(toJson(c)); }
        public static MutableComponent m_130701_(String json) {
            if (json == null) return null;
            JsonElement e = JsonParser.parseString(json);
            return e == null || e.isJsonNull() ? null : fromJson(e);
        }
        public static MutableComponent m_130691_(JsonElement e) { return fromJson(e); }
        public static JsonElement m_130716_(Component c) { return toJson(c); }

        /**
         * Writes only translate or text contents; any other contents kind is written as plain text
         * here, where Minecraft also writes score, selector, keybind and nbt contents. The font is
         * never written, though Minecraft writes it.
         */
        static JsonElement toJson(Component c) {
            JsonObject o = new JsonObject();
            ComponentContents cc = c.m_214077_();
            if (cc instanceof TranslatableContents t) {
                o.addProperty("translate", t.m_237508_());
                if (t.m_264577_() != null) o.addProperty("fallback", t.m_264577_());
                if (t.m_237523_().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : t.m_237523_()) with.add(a instanceof Component ac ? toJson(ac) : new JsonPrimitive(String.valueOf(a)));
                    o.add("with", with);
                }
            } else {
                o.addProperty("text", cc.text());
            }
            Style s = c.m_7383_();
            if (s.color != null) o.addProperty("color", s.color.m_131274_());
            if (s.bold != null) o.addProperty("bold", s.bold);
            if (s.italic != null) o.addProperty("italic", s.italic);
            if (s.underlined != null) o.addProperty("underlined", s.underlined);
            if (s.strikethrough != null) o.addProperty("strikethrough", s.strikethrough);
            if (s.obfuscated != null) o.addProperty("obfuscated", s.obfuscated);
            if (s.insertion != null) o.addProperty("insertion", s.insertion);
            if (s.clickEvent != null) {
                JsonObject ce = new JsonObject();
                ce.addProperty("action", s.clickEvent.m_130622_().m_130645_());
                ce.addProperty("value", s.clickEvent.m_130623_());
                o.add("clickEvent", ce);
            }
            // Only a show_text hover is written; Minecraft also writes show_item and show_entity
            // hovers, which this stub drops.
            if (s.hoverEvent != null && s.hoverEvent.m_130823_(HoverEvent.Action.f_130831_) != null) {
                JsonObject he = new JsonObject();
                he.addProperty("action", "show_text");
                he.add("contents", toJson(s.hoverEvent.m_130823_(HoverEvent.Action.f_130831_)));
                o.add("hoverEvent", he);
            }
            if (!c.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : c.m_7360_()) extra.add(toJson(sib));
                o.add("extra", extra);
            }
            return o;
        }

        /**
         * An object with neither translate nor text becomes an empty component here, where
         * Minecraft throws a JsonParseException, so score, selector, keybind and nbt objects read
         * as empty. A font key is ignored, though Minecraft reads it.
         */
        static MutableComponent fromJson(JsonElement e) {
            if (e.isJsonPrimitive()) return Component.m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent out = null;
                for (JsonElement x : e.getAsJsonArray()) { MutableComponent c = fromJson(x); if (out == null) out = c; else out.m_7220_(c); }
                return out == null ? Component.m_237119_() : out;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("translate")) {
                List<Object> args = new ArrayList<>();
                if (o.has("with")) for (JsonElement a : o.getAsJsonArray("with")) {
                    Object v = fromJson(a);
                    if (a.isJsonPrimitive()) v = a.getAsString();
                    args.add(v);
                }
                String fb = o.has("fallback") ? o.get("fallback").getAsString() : null;
                c = MutableComponent.m_237204_(new TranslatableContents(o.get("translate").getAsString(), fb, args.toArray()));
            } else {
                c = o.has("text") ? Component.m_237113_(o.get("text").getAsString()) : Component.m_237119_();
            }
            Style s = Style.f_131099_;
            if (o.has("color")) s = s.m_131148_(TextColor.m_131268_(o.get("color").getAsString()));
            if (o.has("bold")) s = s.m_131136_(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.m_131155_(o.get("italic").getAsBoolean());
            if (o.has("underlined")) s = s.m_131162_(o.get("underlined").getAsBoolean());
            if (o.has("strikethrough")) s = s.m_178522_(o.get("strikethrough").getAsBoolean());
            if (o.has("obfuscated")) s = s.m_178524_(o.get("obfuscated").getAsBoolean());
            if (o.has("insertion")) s = s.m_131138_(o.get("insertion").getAsString());
            if (o.has("clickEvent")) {
                JsonObject ce = o.getAsJsonObject("clickEvent");
                for (ClickEvent.Action a : ClickEvent.Action.values())
                    if (a.m_130645_().equals(ce.get("action").getAsString())) s = s.m_131142_(new ClickEvent(a, ce.get("value").getAsString()));
            }
            // Only show_text is read; Minecraft also reads show_item and show_entity hovers, which
            // are dropped here.
            if (o.has("hoverEvent")) {
                JsonObject he = o.getAsJsonObject("hoverEvent");
                JsonElement v = he.has("contents") ? he.get("contents") : he.get("value");
                if ("show_text".equals(he.get("action").getAsString()) && v != null) s = s.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, fromJson(v)));
            }
            c.m_6270_(s);
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.m_7220_(fromJson(x));
            return c;
        }
    }
}
