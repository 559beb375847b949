// Stand-in for Minecraft's AvatarRenderer: draws a player with its skin, armour and held item, and its name.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;

public class AvatarRenderer extends LivingEntityRenderer<AbstractClientPlayer, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(context.getModelSet().bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim), 0.5F);
        addLayer(new HumanoidArmorLayer<>(new HumanoidModel<>(context.getModelSet().bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(context.getModelSet().bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), context.getEquipmentAssets()));
        // Only armour and held-item layers are added; Minecraft's player renderer also adds layers
        // such as the cape, elytra, custom head and stuck arrows.
        addLayer(new ItemInHandLayer<>());
    }

    @Override
    public AvatarRenderState createRenderState() { return new AvatarRenderState(); }

    @Override
    public void extractRenderState(AbstractClientPlayer player, AvatarRenderState state, float partialTick) {
        super.extractRenderState(player, state, partialTick);
        state.id = player.getId();
        state.skin = player.getSkin();
        state.nameTag = player.getName();
        state.isPassenger = player.isPassenger();
        state.headEquipment = player.getItemBySlot(EquipmentSlot.HEAD);
        state.chestEquipment = player.getItemBySlot(EquipmentSlot.CHEST);
        state.legsEquipment = player.getItemBySlot(EquipmentSlot.LEGS);
        state.feetEquipment = player.getItemBySlot(EquipmentSlot.FEET);
        // The hat, jacket, sleeve and pants flags keep their default true; Minecraft sets them
        // from the skin parts the player chose to show.
        state.mainHandItem = player.getMainHandItem();
    }

    @Override
    protected RenderType getRenderType(AvatarRenderState state) { return RenderTypes.entityCutout(state.skin.body().texturePath()); }

    /** A crouching player is drawn a little lower. */
    @Override
    public Vec3 getRenderOffset(AvatarRenderState state) { return state.isCrouching ? new Vec3(0, -0.125, 0) : Vec3.ZERO; }
}
