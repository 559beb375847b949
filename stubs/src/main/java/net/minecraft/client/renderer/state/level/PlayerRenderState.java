// Stand-in for Minecraft's first-person player render state: the local player's skin for the arms.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerRenderState {
    public PlayerSkin skin;
    public int lightCoords;
}
