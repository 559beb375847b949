/*
 * Marks each player's render state when it is extracted: the IS_PLAYER flag and the worn armour
 * that BodyHooks reads when it draws the player in cubes. A disguised player loses its name tag
 * here, so the block it hides as gives nothing away.
 */
package app.blockmap.cubeshift.client.mixin;

import app.blockmap.cubeshift.client.Armor;
import app.blockmap.cubeshift.client.BodyHooks;
import app.blockmap.cubeshift.client.Forms;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.EquipmentSlot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public class AvatarRendererMixin {

    // After vanilla has filled the state, so the id is set when Forms is asked about it.
    @Inject(method = "extractRenderState(Lnet/minecraft/client/player/AbstractClientPlayer;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V",
            at = @At("TAIL"))
    private void cubeshift$markPlayer(AbstractClientPlayer player, AvatarRenderState state, float partialTick, CallbackInfo ci) {
        state.setData(BodyHooks.IS_PLAYER, true);
        // The four pieces in the order Armor.of takes them: head, chest, legs, feet.
        state.setData(BodyHooks.ARMOR, Armor.of(player.getItemBySlot(EquipmentSlot.HEAD), player.getItemBySlot(EquipmentSlot.CHEST),
                player.getItemBySlot(EquipmentSlot.LEGS), player.getItemBySlot(EquipmentSlot.FEET)));
        if (Forms.disguised(state.id)) {
            state.nameTag = null;
        }
    }
}
