// Stand-in for Minecraft's CardinalLighting: how bright each face direction is drawn.
package net.minecraft.world.level;

public enum CardinalLighting { DEFAULT }
