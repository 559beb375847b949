/*
 * Skips the vanilla armour layer for the player whose armour BodyHooks already drew in cubes this
 * frame, so the armour is not drawn twice.
 */
package app.blockmap.cubeshift.client.mixin;

import app.blockmap.cubeshift.client.BodyHooks;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidArmorLayer.class)
public class HumanoidArmorLayerMixin {

    // Cancelling at HEAD drops every worn piece of that player at once.
    @Inject(method = "submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;ILnet/minecraft/client/renderer/entity/state/HumanoidRenderState;FF)V",
            at = @At("HEAD"), cancellable = true)
    private void cubeshift$notInCubesTwice(PoseStack poseStack, SubmitNodeCollector collector, int light, HumanoidRenderState state,
                                           float yRot, float xRot, CallbackInfo ci) {
        if (BodyHooks.armorInCubes(state)) {
            ci.cancel();
        }
    }
}
