// Stand-in for Minecraft's InputConstants: GLFW key codes as keys with names, and which keys are held (set by KeyboardHandler).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    static final Set<Integer> HELD = new HashSet<>();

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /**
     * The window handle is ignored and the answer comes only from HELD, which setKeyDown fills,
     * unlike Minecraft, which asks GLFW whether the key is down in that window.
     */
    public static boolean isKeyDown(long window, int key) { return HELD.contains(key); }

    /** Marks a key as held or released, as the GLFW key callback would. */
    public static void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key); else HELD.remove(key);
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        public Key getOrCreate(int value) { return map.computeIfAbsent(value, v -> new Key(this, v, prefix + "." + keyName(this, v))); }

        private static String keyName(Type type, int v) {
            if (type == MOUSE) return v == 0 ? "left" : v == 1 ? "right" : v == 2 ? "middle" : String.valueOf(v + 1);
            if (type == SCANCODE) return String.valueOf(v);
            if (v >= 'A' && v <= 'Z' || v >= '0' && v <= '9') return String.valueOf((char) Character.toLowerCase(v));
            return switch (v) {
                case -1 -> "unknown";
                case 32 -> "space";
                case 256 -> "escape";
                case 257 -> "enter";
                case 258 -> "tab";
                case 259 -> "backspace";
                case 261 -> "delete";
                case 262 -> "right";
                case 263 -> "left";
                case 264 -> "down";
                case 265 -> "up";
                case 340 -> "left.shift";
                case 341 -> "left.control";
                case 342 -> "left.alt";
                case 344 -> "right.shift";
                case 345 -> "right.control";
                case 346 -> "right.alt";
                // Any other key code gets its bare number as its name in this stub, while
                // Minecraft also gives named entries to keys not listed here, such as the function
                // keys.
                default -> String.valueOf(v);
            };
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        Key(Type type, int value, String name) {
            this.type = type;
            this.value = value;
            this.name = name;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }

        public String getName() { return name; }

        /** Printable keys show their upper-case character, as GLFW's key name; others their translated name. */
        public Component getDisplayName() {
            boolean printable = type == Type.KEYSYM && (value >= 'A' && value <= 'Z' || value >= '0' && value <= '9');
            return printable ? Component.literal(String.valueOf((char) value)) : Component.translatable(name);
        }

        @Override
        public String toString() { return name; }
    }
}
