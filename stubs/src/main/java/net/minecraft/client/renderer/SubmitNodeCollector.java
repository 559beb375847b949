// Stand-in for Minecraft's SubmitNodeCollector: what renderers hand over to be drawn this frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Fewer submission kinds are declared than on Minecraft's collector.
 */
public interface SubmitNodeCollector {
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int light,
                         int overlay, int tint);

    void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay);

    void submitItem(PoseStack poseStack, ItemStack stack, int light);

    void submitMovingBlock(PoseStack poseStack, MovingBlockRenderState block, int outlineColor);

    void submitNameTag(PoseStack poseStack, Vec3 at, Component name);

    void submitShadow(PoseStack poseStack, float radius);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
