// Stand-in for Minecraft's LevelLightEngine: full daylight everywhere.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    public int getRawBrightness(BlockPos pos) { return 15; }
}
