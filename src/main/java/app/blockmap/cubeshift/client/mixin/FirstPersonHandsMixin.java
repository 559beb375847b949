/*
 * Suppresses parts of the first-person view for the local player. The arm alone is cancelled when
 * Forms reports the player's entity id as hidden. The whole hands-and-items submission is
 * cancelled while the player rides a ShiftVehicle. Both hooks cancel at HEAD, so the vanilla body
 * is skipped entirely for that call.
 */
package app.blockmap.cubeshift.client.mixin;

import app.blockmap.cubeshift.ShiftVehicle;
import app.blockmap.cubeshift.client.Forms;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
public class FirstPersonHandsMixin {

    // Skip the first-person arm while the local player's form is hidden.
    @Inject(method = "renderPlayerArm", at = @At("HEAD"), cancellable = true)
    private void cubeshift$noArmWhileHidden(PoseStack poseStack, SubmitNodeCollector collector, int light, float inverseArmHeight, float attackValue, HumanoidArm arm, PlayerRenderState state, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // The check uses the local player from Minecraft, not the PlayerRenderState passed in. The
        // null check covers calls made before a player exists.
        if (mc.player != null && Forms.hidden(mc.player.getId())) {
            ci.cancel();
        }
    }

    // Draw no hands or held items while the local player rides a ShiftVehicle.
    @Inject(method = "submitHandsWithItems", at = @At("HEAD"), cancellable = true)
    private void cubeshift$nothingInHandWhileAVehicle(float partialTicks, PoseStack poseStack, SubmitNodeCollector collector, PlayerRenderState playerState, FirstPersonHandsAndItemsRenderState state, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // Cancelling here drops both arms and every held item at once. A null vehicle fails
        // instanceof, so unmounted players render normally.
        if (mc.player != null && mc.player.getVehicle() instanceof ShiftVehicle) {
            ci.cancel();
        }
    }
}
