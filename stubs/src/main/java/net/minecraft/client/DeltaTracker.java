// Stand-in for Minecraft's DeltaTracker: how far into the next tick a frame is drawn.
package net.minecraft.client;

public class DeltaTracker {
    private float partialTick = 1.0F;

    public float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame) { return partialTick; }

    public void setPartialTick(float partialTick) { this.partialTick = partialTick; }
}
