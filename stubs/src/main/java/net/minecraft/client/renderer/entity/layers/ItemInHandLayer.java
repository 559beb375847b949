// Stand-in for Minecraft's ItemInHandLayer: the item held in the main hand.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class ItemInHandLayer<S extends HumanoidRenderState, M extends Model<? super S>> extends RenderLayer<S, M> {
    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        // Only the main hand; Minecraft draws both hands' items at their arms.
        if (!state.mainHandItem.isEmpty()) collector.submitItem(poseStack, state.mainHandItem, light);
    }
}
