// Stand-in for Minecraft's TextureAtlasSprite: a sprite on the block atlas.
package net.minecraft.client.renderer.texture;

public record TextureAtlasSprite(SpriteContents contents) {}
