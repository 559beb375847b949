// Stand-in for Blaze3D's InputConstants: keys by type and code, and which keyboard keys are held.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYBOARD, -1);

    /** Keyboard codes held down now. */
    private static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {}

    public static boolean isKeyDown(int code) { return HELD.contains(code); }

    public static void setKeyDown(int code, boolean down) {
        if (down) HELD.add(code);
        else HELD.remove(code);
    }

    public enum Type {
        KEYBOARD, MOUSE;

        public Key getOrCreate(int code) { return new Key(this, code); }
    }

    public record Key(Type type, int value) {
        public Type getType() { return type; }
        public int getValue() { return value; }

        /** Letters and digits by their character; other codes by number. */
        public Component getDisplayName() {
            if (value < 0) return Component.literal("Not bound");
            if (type == Type.KEYBOARD && (value >= 'A' && value <= 'Z' || value >= '0' && value <= '9')) {
                return Component.literal(String.valueOf((char) value));
            }
            return Component.literal((type == Type.MOUSE ? "Button " : "Key ") + value);
        }
    }
}
