// Stand-in for Minecraft's TickRateManager: whether the game ticks normally (never frozen here).
package net.minecraft.world;

public class TickRateManager {
    public boolean runsNormally() { return true; }
}
