// Stand-in for Minecraft's InputConstants: input kinds and keys as plain values, keys named and found by their names (key.keyboard.g, key.mouse.right; a keyboard key without a name here by its code); no GLFW polling.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        /**
         * Builds a new Key on every call; Minecraft caches one Key per type and value, so here
         * compare keys with equals, never ==.
         */
        public Key m_84895_(int value) {
            return new Key(this, value);
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public int m_84873_() {
            return value;
        }

        /** The key's name as options.txt keeps it (key.keyboard.unknown when unbound). */
        public String m_84874_() {
            if (type == Type.MOUSE) return "key.mouse." + (value == 0 ? "left" : value == 1 ? "right" : value == 2 ? "middle" : String.valueOf(value + 1));
            if (value == -1) return "key.keyboard.unknown";
            if (value >= 'A' && value <= 'Z' || value >= '0' && value <= '9') return "key.keyboard." + Character.toLowerCase((char) value);
            if (value >= 290 && value <= 314) return "key.keyboard.f" + (value - 289);
            for (java.util.Map.Entry<String, Integer> e : NAMED.entrySet()) if (e.getValue() == value) return "key.keyboard." + e.getKey();
            return "key.keyboard." + value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }

    /**
     * Only these twelve keys have names here; Minecraft names many more, such as key.keyboard.up,
     * which this class gives as key.keyboard.265.
     */
    private static final java.util.Map<String, Integer> NAMED = java.util.Map.ofEntries(java.util.Map.entry("space", 32), java.util.Map.entry("escape", 256),
            java.util.Map.entry("enter", 257), java.util.Map.entry("tab", 258), java.util.Map.entry("backspace", 259), java.util.Map.entry("left.shift", 340),
            java.util.Map.entry("left.control", 341), java.util.Map.entry("left.alt", 342), java.util.Map.entry("right.shift", 344),
            java.util.Map.entry("right.control", 345), java.util.Map.entry("right.alt", 346), java.util.Map.entry("grave.accent", 96));

    /** A key by its name ({@code g}, {@code f6}, {@code space}, {@code key.keyboard.g}, {@code key.mouse.right}) or keyboard key code; null when unknown. */
    public static Key keyByName(String name) {
        String n = name.toLowerCase(java.util.Locale.ROOT);
        if (n.startsWith("key.mouse.")) {
            n = n.substring(10);
            int button = n.equals("left") ? 0 : n.equals("right") ? 1 : n.equals("middle") ? 2 : n.matches("\\d+") ? Integer.parseInt(n) - 1 : -1;
            return button < 0 ? null : Type.MOUSE.m_84895_(button);
        }
        n = n.replace("key.keyboard.", "");
        if (n.equals("unknown")) return Type.KEYSYM.m_84895_(-1);
        if (n.matches("\\d{2,}")) return Type.KEYSYM.m_84895_(Integer.parseInt(n));
        if (n.length() == 1 && Character.isLetterOrDigit(n.charAt(0))) return Type.KEYSYM.m_84895_(Character.toUpperCase(n.charAt(0)));
        if (n.matches("f([1-9]|1\\d|2[0-5])")) return Type.KEYSYM.m_84895_(289 + Integer.parseInt(n.substring(1)));
        Integer code = NAMED.get(n.equals("`") ? "grave.accent" : n.replace('_', '.'));
        return code == null ? null : Type.KEYSYM.m_84895_(code);
    }
}
