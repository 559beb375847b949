/*
 * Tells Forms when a player on the client leaves its vehicle, at the moment it happens, so the way
 * back out of the vehicle shape starts from where the vehicle was.
 */
package app.blockmap.cubeshift.client.mixin;

import app.blockmap.cubeshift.client.Forms;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public class EntityMixin {

    // At the tail the vehicle is already gone, which is what leftVehicle checks for.
    @Inject(method = "stopRiding", at = @At("TAIL"))
    private void cubeshift$leftVehicle(CallbackInfo ci) {
        if ((Object) this instanceof AbstractClientPlayer player) {
            Forms.leftVehicle(player);
        }
    }
}
