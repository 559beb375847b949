// Stand-in for Minecraft's flat world generator: the fixed world, plus the blocks changed since.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stone y 59..62 and grass y 63 over x and z in -128..128; a pool of water x 10..25, z -8..8,
 * y 61..63 on a stone floor; a sand patch x -20..-10, z -8..8 at y 63; a stone wall x -8..8,
 * z 100, y 64..66. Air everywhere else.
 */
public final class FlatLevelSource {
    private final Map<BlockPos, BlockState> changed = new HashMap<>();

    public BlockState get(BlockPos p) {
        BlockState c = changed.get(p);
        return c != null ? c : generated(p.getX(), p.getY(), p.getZ());
    }

    public void set(BlockPos p, BlockState state) { changed.put(p.immutable(), state); }

    private static BlockState generated(int x, int y, int z) {
        if (x < -128 || x > 128 || z < -128 || z > 128) return Blocks.AIR.defaultBlockState();
        if (z == 100 && x >= -8 && x <= 8 && y >= 64 && y <= 66) return Blocks.STONE.defaultBlockState();
        if (y < 59 || y > 63) return Blocks.AIR.defaultBlockState();
        if (x >= 10 && x <= 25 && z >= -8 && z <= 8 && y >= 61) return Blocks.WATER.defaultBlockState();
        if (x >= -20 && x <= -10 && z >= -8 && z <= 8 && y == 63) return Blocks.SAND.defaultBlockState();
        return (y == 63 ? Blocks.GRASS_BLOCK : Blocks.STONE).defaultBlockState();
    }
}
