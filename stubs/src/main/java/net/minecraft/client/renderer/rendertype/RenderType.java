// Stand-in for Minecraft's RenderType: how geometry is drawn, named with its texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public record RenderType(String name, @Nullable Identifier texture) {
    @Override public String toString() { return texture == null ? name : name + "(" + texture + ")"; }
}
