// Stand-in for Minecraft's Pose: the body postures with their own size.
package net.minecraft.world.entity;

public enum Pose { STANDING, CROUCHING }
