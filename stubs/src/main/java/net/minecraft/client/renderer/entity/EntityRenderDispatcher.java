// Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity type, and players by arm width.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private AvatarRenderer wide, slim;

    /** Made once the mods have registered theirs, as on a resource reload. */
    public void createRenderers(EntityRendererProvider.Context context) {
        renderers.clear();
        EntityRendererRegistry.providers().forEach((type, provider) -> renderers.put(type, provider.create(context)));
        wide = new AvatarRenderer(context, false);
        slim = new AvatarRenderer(context, true);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> @Nullable EntityRenderer<T, ?> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer p) {
            return (EntityRenderer<T, ?>) (p.getSkin().model() == PlayerModelType.SLIM ? slim : wide);
        }
        return (EntityRenderer<T, ?>) renderers.get(entity.getType());
    }

    /** Extracts the state and submits it at the entity's place relative to the camera; false when culled. */
    public <T extends Entity> boolean submit(T entity, Vec3 camera, float partialTick, SubmitNodeCollector collector,
                                             CameraRenderState cameraState) {
        EntityRenderer<T, ?> renderer = getRenderer(entity);
        // Culling here uses a fixed 64-block reach and no view frustum, unlike Minecraft, which
        // tests the entity against the camera frustum.
        if (renderer == null || !renderer.shouldRender(entity, camera, 64.0, partialTick)) return false;
        submit(renderer, entity, camera, partialTick, collector, cameraState);
        return true;
    }

    private <T extends Entity, S extends EntityRenderState> void submit(EntityRenderer<T, S> renderer, T entity, Vec3 camera,
                                                                        float partialTick, SubmitNodeCollector collector,
                                                                        CameraRenderState cameraState) {
        S state = renderer.createRenderState(entity, partialTick);
        Vec3 offset = renderer.getRenderOffset(state);
        PoseStack poseStack = new PoseStack();
        poseStack.translate(state.x - camera.x + offset.x, state.y - camera.y + offset.y, state.z - camera.z + offset.z);
        renderer.submit(state, poseStack, collector, cameraState);
    }
}
