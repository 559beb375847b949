// Stand-in for Minecraft's SlimeBlock: the bouncy block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A solid full cube whose friction is 0.8.
 */
public class SlimeBlock extends Block {
    public SlimeBlock(String id) { super(id, VoxelShape.BLOCK, RenderShape.MODEL, FluidState.EMPTY); }

    @Override public float getFriction() { return 0.8F; }
}
