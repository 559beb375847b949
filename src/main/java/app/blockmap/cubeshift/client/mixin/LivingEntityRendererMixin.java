/*
 * Joins BodyHooks to a player's submit. At its start, beginSubmit remembers the pose stack and the
 * render offset. The vanilla model submit runs only when submitBody did not draw the player in
 * cubes, and the feature layers (armour, held items) are skipped while a shape change hides the
 * player. Other living entities pass every check untouched.
 */
package app.blockmap.cubeshift.client.mixin;

import app.blockmap.cubeshift.client.BodyHooks;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public class LivingEntityRendererMixin {
    private static final String SUBMIT = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;"
            + "Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V";

    // The pose stack still holds only the entity's place, before the body is turned.
    @Inject(method = SUBMIT, at = @At("HEAD"))
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void cubeshift$beginSubmit(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                                       CameraRenderState camera, CallbackInfo ci) {
        if (state instanceof AvatarRenderState avatar) {
            BodyHooks.beginSubmit(avatar, poseStack, ((EntityRenderer) (Object) this).getRenderOffset(state));
        }
    }

    // True keeps the vanilla model submit; false when the player was drawn in cubes instead.
    @WrapWithCondition(method = SUBMIT, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitModel(Lnet/minecraft/client/model/Model;Ljava/lang/Object;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/rendertype/RenderType;III)V"))
    private boolean cubeshift$submitBody(SubmitNodeCollector collector, Model<?> model, Object state, PoseStack poseStack,
                                         RenderType renderType, int light, int overlay, int tint) {
        return !(state instanceof AvatarRenderState avatar && model instanceof PlayerModel player
                && BodyHooks.submitBody(player, avatar, poseStack, collector, light, overlay, tint));
    }

    // No armour or held items while a shape change plays in place of the player.
    @WrapWithCondition(method = SUBMIT, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/layers/RenderLayer;submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;ILnet/minecraft/client/renderer/entity/state/EntityRenderState;FF)V"))
    private boolean cubeshift$layersUnlessHidden(RenderLayer<?, ?> layer, PoseStack poseStack, SubmitNodeCollector collector,
                                                 int light, EntityRenderState state, float yRot, float xRot) {
        return !(state instanceof AvatarRenderState avatar && BodyHooks.hidden(avatar));
    }
}
