// Stand-in for Minecraft's LinearInterpolationHandler: even steps to the sent position.
package net.minecraft.world.entity;

public final class LinearInterpolationHandler {
    private LinearInterpolationHandler() {}

    public static InterpolationHandler create(Entity entity, int steps) { return new InterpolationHandler(entity, steps); }
}
