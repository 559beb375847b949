// Stand-in for Minecraft's DeltaTracker: how far into the next tick a frame is drawn.
package net.minecraft.client;

public class DeltaTracker {
    /** Frames are drawn at the end of a tick. */
    public float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame) { return 1.0F; }
}
