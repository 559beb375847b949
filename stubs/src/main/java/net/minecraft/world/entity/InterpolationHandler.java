// Stand-in for Minecraft's InterpolationHandler: moves a client copy towards the position the server sent.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class InterpolationHandler {
    private final Entity entity;
    private final int steps;
    private int left;
    private Vec3 target = Vec3.ZERO;
    private float yRot, xRot;

    public InterpolationHandler(Entity entity, int steps) {
        this.entity = entity;
        this.steps = steps;
    }

    public void interpolateTo(Vec3 pos, float yRot, float xRot) {
        target = pos;
        this.yRot = yRot;
        this.xRot = xRot;
        left = steps;
    }

    /** One step: a 1/left share of the way there. */
    public void interpolate() {
        if (left <= 0) return;
        double t = 1.0 / left;
        Vec3 p = entity.position();
        entity.setPos(p.lerp(target, t));
        entity.setYRot(entity.getYRot() + (float) (net.minecraft.util.Mth.wrapDegrees(yRot - entity.getYRot()) * t));
        entity.setXRot(entity.getXRot() + (float) ((xRot - entity.getXRot()) * t));
        left--;
    }
}
