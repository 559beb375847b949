// Stand-in for Minecraft's FluidState: the fluid in a block and how full it is (8 for a source).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public record FluidState(Fluid type, int amount) {
    public static final Fluid NO_FLUID = new Fluid("empty");
    public static final Fluid WATER_FLUID = new Fluid("water");
    public static final FluidState EMPTY = new FluidState(NO_FLUID, 0);
    public static final FluidState WATER_SOURCE = new FluidState(WATER_FLUID, 8);

    public boolean isEmpty() { return type == NO_FLUID; }
    public boolean is(TagKey<Fluid> tag) { return tag.contains(type); }
    public int getAmount() { return amount; }

    /** amount/9 of the block, or the whole block when the same fluid lies above. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return 0;
        return level.getFluidState(pos.above()).type() == type ? 1.0F : amount / 9.0F;
    }
}
