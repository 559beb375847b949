/*
 * Adjusts the client camera when it aligns with its entity. The float from Math.max in
 * alignWithEntity is raised to a ridden ShiftVehicle's cameraDistance. Then, at the method's tail,
 * the final position passes through CameraGlide and replaces the camera position if a different
 * object comes back. Both hooks run inside alignWithEntity, so the glide always sees the
 * distance-adjusted position.
 */
package app.blockmap.cubeshift.client.mixin;

import app.blockmap.cubeshift.ShiftVehicle;
import app.blockmap.cubeshift.client.CameraGlide;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow private Entity entity;

    @Shadow public abstract Vec3 position();

    @Shadow protected abstract void setPosition(Vec3 pos);

    // While riding a ShiftVehicle, keep the camera at least at the vehicle's own camera distance.
    @ModifyExpressionValue(method = "alignWithEntity", at = @At(value = "INVOKE", target = "Ljava/lang/Math;max(FF)F"))
    private float cubeshift$vehicleDistance(float distance) {
        // Example: vanilla yields 4 and the vehicle reports 6, so the result is 6. A vehicle can
        // only lengthen the distance, never shorten it, and a missing vehicle fails instanceof.
        if (this.entity != null && this.entity.getVehicle() instanceof ShiftVehicle v) {
            return Math.max(distance, v.cameraDistance());
        }
        return distance;
    }

    // Move the camera to the glided position whenever CameraGlide returns a different one.
    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void cubeshift$glide(float partialTick, CallbackInfo ci) {
        Vec3 pos = this.position();
        Vec3 shown = CameraGlide.apply(pos);
        // This is a reference comparison, so any new Vec3 instance, even one equal to pos,
        // triggers setPosition.
        if (shown != pos) {
            this.setPosition(shown);
        }
    }
}
