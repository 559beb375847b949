// Stand-in for Minecraft's BlockColors: grass is tinted plains green.
package net.minecraft.client.color.block;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class BlockColors {
    /**
     * This is a fixed plains green, whereas Minecraft tints grass in the world by the biome.
     */
    private static final BlockTintSource GRASS = state -> 0xFF91BD59;

    public @Nullable BlockTintSource getTintSource(BlockState state, int index) {
        return state.is(Blocks.GRASS_BLOCK) && index == 0 ? GRASS : null;
    }
}
