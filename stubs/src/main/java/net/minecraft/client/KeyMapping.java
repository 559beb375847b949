// Stand-in for Minecraft's KeyMapping: a named key binding, its down state and its queued clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.name = name;
        this.key = type.getOrCreate(code);
    }

    public static void register(KeyMapping mapping) { ALL.put(mapping.name, mapping); }
    public static KeyMapping get(String name) { return ALL.get(name); }

    public String getName() { return name; }
    public InputConstants.Key getKey() { return key; }
    public boolean isDown() { return down; }

    /** Down counts a click; the bound keyboard key is held while down. */
    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
        if (key.getType() == InputConstants.Type.KEYBOARD && key.getValue() >= 0) InputConstants.setKeyDown(key.getValue(), down);
    }

    /** True once for every click since the last call. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) { return key.getType() == InputConstants.Type.KEYBOARD && event.key() == key.getValue(); }

    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }

    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }
}
