// Stand-in for Minecraft's Camera: at the followed entity's eyes, or backed off behind it in third person.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot;
    private boolean detached;

    public void setup(Entity entity, boolean detached, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        alignWithEntity(partialTick);
    }

    /** At the eyes, looking where the entity looks; detached, backed off along the look. */
    public void alignWithEntity(float partialTick) {
        yRot = entity.getViewYRot(partialTick);
        xRot = entity.getViewXRot(partialTick);
        setPosition(new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()) + entity.getEyeHeight(),
                Mth.lerp(partialTick, entity.zo, entity.getZ())));
        if (detached) {
            // A wide entity pushes the camera further back.
            float distance = Math.max(4.0F, entity.getBbWidth() * 2.0F);
            setPosition(position.subtract(Vec3.directionFromRotation(xRot, yRot).scale(distance)));
        }
    }

    public Vec3 position() { return position; }
    protected void setPosition(Vec3 pos) { position = pos; }
    public float yRot() { return yRot; }
    public float xRot() { return xRot; }
    public Entity entity() { return entity; }
}
