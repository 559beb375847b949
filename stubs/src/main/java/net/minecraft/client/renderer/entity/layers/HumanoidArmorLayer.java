// Stand-in for Minecraft's HumanoidArmorLayer: each worn armour piece on an armour model over the body.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

public class HumanoidArmorLayer<S extends HumanoidRenderState, M extends Model<? super S>> extends RenderLayer<S, M> {
    private final HumanoidModel<S> inner, outer;
    private final EquipmentAssetManager assets;

    public HumanoidArmorLayer(HumanoidModel<S> inner, HumanoidModel<S> outer, EquipmentAssetManager assets) {
        this.inner = inner;
        this.outer = outer;
        this.assets = assets;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        piece(poseStack, collector, light, state, state.chestEquipment, EquipmentSlot.CHEST);
        piece(poseStack, collector, light, state, state.legsEquipment, EquipmentSlot.LEGS);
        piece(poseStack, collector, light, state, state.feetEquipment, EquipmentSlot.FEET);
        piece(poseStack, collector, light, state, state.headEquipment, EquipmentSlot.HEAD);
    }

    /** A piece worn in its own slot, on the inner model for leggings, each texture layer once. */
    private void piece(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, ItemStack stack, EquipmentSlot slot) {
        Equippable eq = stack.get(DataComponents.EQUIPPABLE);
        if (eq == null || eq.slot() != slot || eq.assetId().isEmpty()) return;
        HumanoidModel<S> model = slot == EquipmentSlot.LEGS ? inner : outer;
        EquipmentClientInfo.LayerType type = slot == EquipmentSlot.LEGS
                ? EquipmentClientInfo.LayerType.HUMANOID_LEGGINGS : EquipmentClientInfo.LayerType.HUMANOID;
        model.setupAnim(state);
        model.head.visible = slot == EquipmentSlot.HEAD;
        model.body.visible = slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS;
        model.rightArm.visible = model.leftArm.visible = slot == EquipmentSlot.CHEST;
        model.rightLeg.visible = model.leftLeg.visible = slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
        for (EquipmentClientInfo.Layer layer : assets.get(eq.assetId().get()).getLayers(type)) {
            // Every layer is drawn with colour -1 (no tint) even when it is dyeable, and no trim
            // or glint is added, unlike Minecraft, which tints dyed and dyeable layers and draws
            // armour trims and the enchantment glint.
            collector.submitModel(model, state, poseStack, RenderTypes.armorCutoutNoCull(layer.getTextureLocation(type)),
                    light, OverlayTexture.NO_OVERLAY, -1);
        }
    }
}
