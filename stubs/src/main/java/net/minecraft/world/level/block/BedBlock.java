// Stand-in for Minecraft's BedBlock: a bed, 9 pixels tall.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BedBlock extends Block {
    public BedBlock(String id) { super(id, VoxelShape.box(0, 0, 0, 1, 0.5625, 1), RenderShape.MODEL, FluidState.EMPTY); }
}
