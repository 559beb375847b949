// Stand-in for Minecraft's Screen: a full-window GUI that takes the keys and the mouse while open.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    /** Escape. */
    public static final int KEY_ESCAPE = 256;

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;

    protected Screen(Component title) { this.title = title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {}

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {}

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {}

    /** Escape closes the screen. */
    public boolean keyPressed(KeyEvent event) {
        // Escape always closes here and no other key is handled, whereas Minecraft's Screen closes
        // on Escape only when shouldCloseOnEsc allows it and also moves focus on Tab and the arrow
        // keys.
        if (event.key() == KEY_ESCAPE) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean keyReleased(KeyEvent event) { return false; }
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }
    public void tick() {}
    public boolean isPauseScreen() { return true; }
    public void removed() {}

    public void onClose() { minecraft.gui.setScreen(null); }
}
