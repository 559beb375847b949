// Stand-in for Minecraft's Gui: the open screen and the overlay message.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class Gui {
    /** The fixed window, in GUI pixels. */
    public static final int WIDTH = 427, HEIGHT = 240;

    private final Minecraft minecraft;
    private @Nullable Screen screen;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public @Nullable Screen screen() { return screen; }

    public void setScreen(@Nullable Screen next) {
        Screen old = screen;
        if (old == null && next == null) return;
        screen = next;
        if (old != null) old.removed();
        if (next != null) next.init(minecraft, WIDTH, HEIGHT);
        minecraft.print("[screen] " + (next == null ? "closed" : "opened " + next.getClass().getSimpleName()));
    }

    /**
     * The message is printed at once here, while Minecraft shows it above the hotbar for a few
     * seconds.
     */
    public void setOverlayMessage(Component message) { minecraft.print("[overlay] " + message.getString()); }
}
