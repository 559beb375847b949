// Stand-in for Minecraft's LevelLightEngine: full daylight everywhere.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {}
