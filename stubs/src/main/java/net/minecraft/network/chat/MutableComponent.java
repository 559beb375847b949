// Stand-in for Minecraft's MutableComponent: a literal or translatable text with a style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import org.jspecify.annotations.Nullable;

public class MutableComponent implements Component {
    private final @Nullable String text;
    private final @Nullable String key;
    private final Object[] args;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** Styles only colour the text, which is not shown here. */
    public MutableComponent withStyle(ChatFormatting formatting) { return this; }

    public @Nullable String getKey() { return key; }

    @Override
    public String getString() {
        if (key == null) return text;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        return Language.getInstance().format(key, shown);
    }

    @Override
    public MutableComponent copy() {
        return new MutableComponent(text, key, args);
    }

    @Override
    public String toString() { return getString(); }
}
