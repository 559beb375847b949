// Stand-in for Minecraft's SimpleTexture: a texture read from the resources when drawn (no pixels kept).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class SimpleTexture extends AbstractTexture {
    private final Identifier location;

    public SimpleTexture(Identifier location) { this.location = location; }

    public Identifier location() { return location; }
}
