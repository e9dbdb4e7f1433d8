// Stand-in for Minecraft's InputConstants: input kinds and keys as plain values, keyboard keys found by their GLFW names; no GLFW polling.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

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

    /** A keyboard key by its GLFW name ({@code g}, {@code f6}, {@code space}, {@code key.keyboard.g}) or key code; null when unknown. */
    public static Key keyByName(String name) {
        String n = name.toLowerCase(java.util.Locale.ROOT).replace("key.keyboard.", "");
        if (n.matches("\\d{2,}")) return Type.KEYSYM.m_84895_(Integer.parseInt(n));
        if (n.length() == 1 && Character.isLetterOrDigit(n.charAt(0))) return Type.KEYSYM.m_84895_(Character.toUpperCase(n.charAt(0)));
        if (n.matches("f([1-9]|1\\d|2[0-5])")) return Type.KEYSYM.m_84895_(289 + Integer.parseInt(n.substring(1)));
        Integer code = switch (n) {
            case "space" -> 32; case "escape" -> 256; case "enter" -> 257; case "tab" -> 258; case "backspace" -> 259;
            case "left.shift", "left_shift" -> 340; case "left.control", "left_control" -> 341; case "left.alt", "left_alt" -> 342;
            case "right.shift", "right_shift" -> 344; case "right.control", "right_control" -> 345; case "right.alt", "right_alt" -> 346;
            case "grave.accent", "grave_accent", "`" -> 96;
            default -> null;
        };
        return code == null ? null : Type.KEYSYM.m_84895_(code);
    }
}
