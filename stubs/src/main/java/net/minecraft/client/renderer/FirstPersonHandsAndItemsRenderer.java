// Stand-in for Minecraft's FirstPersonHandsAndItemsRenderer: in first person, the held items or the bare arms.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public class FirstPersonHandsAndItemsRenderer {
    private final PlayerModel arms;

    public FirstPersonHandsAndItemsRenderer(EntityModelSet models) {
        this.arms = new PlayerModel(models.bakeLayer(ModelLayers.PLAYER), false);
    }

    /** Each hand shows its item, or the arm when it is empty. */
    public void submitHandsWithItems(float partialTicks, PoseStack poseStack, SubmitNodeCollector collector,
                                     PlayerRenderState playerState, FirstPersonHandsAndItemsRenderState state) {
        hand(poseStack, collector, playerState, state.mainHand, HumanoidArm.RIGHT);
        // Both hands are drawn here, main hand always on the right, unlike Minecraft, which shows
        // a bare arm only for an empty main hand and follows the player's main-arm setting.
        hand(poseStack, collector, playerState, state.offHand, HumanoidArm.LEFT);
    }

    private void hand(PoseStack poseStack, SubmitNodeCollector collector, PlayerRenderState playerState, ItemStack item, HumanoidArm arm) {
        // Arm height and swing are fixed at zero, so neither equip nor swing animation plays.
        if (item.isEmpty()) renderPlayerArm(poseStack, collector, playerState.lightCoords, 0.0F, 0.0F, arm, playerState);
        else collector.submitItem(poseStack, item, playerState.lightCoords);
    }

    /** The arm at the lower side of the view, in the player's skin. */
    private void renderPlayerArm(PoseStack poseStack, SubmitNodeCollector collector, int light, float inverseArmHeight,
                                 float attackValue, HumanoidArm arm, PlayerRenderState state) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        poseStack.pushPose();
        poseStack.translate(side * 0.64F, -0.6F + inverseArmHeight * -0.6F, -0.72F);
        poseStack.mulPose(new Quaternionf().rotationY(side * 0.8F).rotateX(-1.2F));
        var part = arm == HumanoidArm.RIGHT ? arms.rightArm : arms.leftArm;
        part.xRot = part.yRot = part.zRot = 0;
        collector.submitModelPart(part, poseStack, RenderTypes.entityCutout(state.skin.body().texturePath()), light,
                OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
