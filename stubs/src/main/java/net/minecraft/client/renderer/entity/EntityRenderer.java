// Stand-in for Minecraft's EntityRenderer: extracts an entity's render state, then submits what to draw.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRendererProvider.Context context;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) { this.context = context; }

    public abstract S createRenderState();

    /** A fresh state filled from the entity. */
    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    /** Position at the partial tick, type, light, distance to the camera, invisibility. */
    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = Mth.lerp(partialTick, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        state.ageInTicks = entity.tickCount + partialTick;
        state.lightCoords = LightTexture.DAYLIGHT;
        state.distanceToCameraSq = Minecraft.getInstance().gameRenderer.mainCamera().position().distanceToSqr(new Vec3(state.x, state.y, state.z));
        state.isInvisible = entity.isInvisible();
        state.shadowRadius = getShadowRadius(state);
    }

    protected float getShadowRadius(S state) { return shadowRadius; }

    protected AABB getBoundingBoxForCulling(T entity, float partialTick) { return entity.getBoundingBox(); }

    protected boolean affectedByCulling(T entity) { return true; }

    /** Drawn when near enough, and in view unless the renderer opts out of culling. */
    public boolean shouldRender(T entity, Vec3 camera, double range, float partialTick) {
        if (!entity.shouldRender(camera.x, camera.y, camera.z)) return false;
        if (!affectedByCulling(entity)) return true;
        AABB box = getBoundingBoxForCulling(entity, partialTick);
        Vec3 c = box.getCenter();
        double reach = range + Math.max(box.getXsize(), Math.max(box.getYsize(), box.getZsize()));
        return c.distanceToSqr(camera) <= reach * reach;
    }

    /** Where the drawing sits relative to the entity's position. */
    public Vec3 getRenderOffset(S state) { return Vec3.ZERO; }

    /** The base submit: the shadow and the name tag. */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.shadowRadius > 0) collector.submitShadow(poseStack, state.shadowRadius);
        if (state.nameTag != null) collector.submitNameTag(poseStack, new Vec3(0, 2.3, 0), state.nameTag);
    }
}
