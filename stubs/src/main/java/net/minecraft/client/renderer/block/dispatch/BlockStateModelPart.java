// Stand-in for Minecraft's BlockStateModelPart: a block model's quads, by the side they face.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public record BlockStateModelPart(List<BakedQuad> quads) {
    /** The quads culled by the side; null asks for those never culled (none here). */
    public List<BakedQuad> getQuads(@Nullable Direction side) {
        return side == null ? List.of() : quads.stream().filter(q -> q.direction() == side).toList();
    }
}
