// Stand-in for Minecraft's Block: one kind of block, with its default state.
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final String id;
    private final BlockState defaultState;

    /** A block with the given collision shape, drawn as a model unless it is air or a fluid. */
    public Block(String id, VoxelShape shape, RenderShape render, FluidState fluid) {
        this.id = id;
        this.defaultState = new BlockState(this, shape, render, fluid);
    }

    public BlockState defaultBlockState() { return defaultState; }
    public float getFriction() { return 0.6F; }
    public String getDescriptionId() { return "block.minecraft." + id; }
    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }
    public String id() { return id; }

    @Override public String toString() { return "Block{minecraft:" + id + "}"; }
}
