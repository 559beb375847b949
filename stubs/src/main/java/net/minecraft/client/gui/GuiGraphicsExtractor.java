// Stand-in for Minecraft's GuiGraphicsExtractor: records what a screen draws, one line a call.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    private final List<String> drawn = new ArrayList<>();

    public List<String> drawn() { return drawn; }

    private static String hex(int argb) { return String.format(Locale.ROOT, "#%08X", argb); }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        drawn.add("fill " + x0 + " " + y0 + " " + x1 + " " + y1 + " " + hex(color));
    }

    public void outline(int x, int y, int width, int height, int color) {
        drawn.add("outline " + x + " " + y + " " + width + "x" + height + " " + hex(color));
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        drawn.add("text \"" + s + "\" at " + (x - font.width(s) / 2) + " " + y + " " + hex(color));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        drawn.add("sprite " + sprite + " at " + x + " " + y + " " + width + "x" + height);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight, int color) {
        drawn.add(String.format(Locale.ROOT, "blit %s at %d %d uv %.0f %.0f %dx%d of %dx%d tint %s",
                texture, x, y, u, v, width, height, textureWidth, textureHeight, hex(color)));
    }
}
