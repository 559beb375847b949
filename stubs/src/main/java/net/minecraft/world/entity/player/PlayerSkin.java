// Stand-in for Minecraft's PlayerSkin: a player's skin texture and arm width.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

public record PlayerSkin(ClientAsset.Texture body, PlayerModelType model) {}
