/*
 * Exposes ModelPart's private cubes field through a generated accessor that returns the field's
 * list.
 */
package app.blockmap.cubeshift.client.mixin;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ModelPart.class)
public interface ModelPartAccessor {
    @Accessor("cubes")
    List<ModelPart.Cube> cubeshift$cubes();
}
