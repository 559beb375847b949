// Stand-in for Minecraft's ClientAsset: a texture asset, by id and file path.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    record Texture(Identifier id, Identifier texturePath) {}
}
