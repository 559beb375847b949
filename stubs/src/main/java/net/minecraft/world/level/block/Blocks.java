// Stand-in for Minecraft's Blocks: the blocks of the flat world and of the jobs.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Registers nine blocks in BuiltInRegistries.BLOCK in field order; water has no collider, is drawn
 * invisibly and holds a source fluid.
 */
public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register(new Block("air", VoxelShape.EMPTY, RenderShape.INVISIBLE, FluidState.EMPTY));
    public static final Block STONE = solid("stone");
    public static final Block GRASS_BLOCK = solid("grass_block");
    public static final Block DIRT = solid("dirt");
    public static final Block SAND = solid("sand");
    public static final Block OAK_PLANKS = solid("oak_planks");
    public static final Block WATER = register(new Block("water", VoxelShape.EMPTY, RenderShape.INVISIBLE, FluidState.WATER_SOURCE));
    public static final Block SLIME_BLOCK = register(new SlimeBlock("slime_block"));
    public static final Block RED_BED = register(new BedBlock("red_bed"));

    private static Block solid(String id) {
        return register(new Block(id, VoxelShape.BLOCK, RenderShape.MODEL, FluidState.EMPTY));
    }

    private static Block register(Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(block.id()), block);
    }
}
