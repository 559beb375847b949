// Stand-in for Minecraft's MoverType: why an entity moves.
package net.minecraft.world.entity;

public enum MoverType { SELF }
