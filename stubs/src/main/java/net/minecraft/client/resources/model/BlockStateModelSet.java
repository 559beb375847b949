// Stand-in for Minecraft's block state model set: a cube of block/<id> sprites per block (grass with its own top, tinted, and dirt bottom).
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    /**
     * Every state, air included, gets a full six-face cube; Minecraft builds each state's model
     * from resource-pack JSON, so shapes and sprites vary.
     */
    public BlockStateModel get(BlockState state) {
        String id = state.getBlock().id();
        List<BakedQuad> quads = new ArrayList<>();
        for (Direction d : Direction.values()) {
            String sprite = id;
            int tint = -1;
            if (state.is(Blocks.GRASS_BLOCK)) {
                sprite = d == Direction.UP ? "grass_block_top" : d == Direction.DOWN ? "dirt" : "grass_block_side";
                tint = d == Direction.UP ? 0 : -1;
            }
            quads.add(new BakedQuad(d, new BakedQuad.MaterialInfo(
                    new TextureAtlasSprite(new SpriteContents(Identifier.withDefaultNamespace("block/" + sprite))), tint)));
        }
        return new BlockStateModel(List.of(new BlockStateModelPart(quads)));
    }
}
