// Stand-in for Minecraft's BlockState: a block as placed, with its shape, render shape and fluid.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final VoxelShape shape;
    private final RenderShape render;
    private final FluidState fluid;

    public BlockState(Block block, VoxelShape shape, RenderShape render, FluidState fluid) {
        this.block = block;
        this.shape = shape;
        this.render = render;
        this.fluid = fluid;
    }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean isAir() { return block == Blocks.AIR; }
    public RenderShape getRenderShape() { return render; }
    public FluidState getFluidState() { return fluid; }
    /**
     * Returns the fixed shape and ignores level and pos; in Minecraft a block may compute its
     * collider from them.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return shape; }
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return shape == VoxelShape.BLOCK; }

    @Override public String toString() { return block.toString(); }
}
