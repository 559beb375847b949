// Stand-in for Minecraft's FluidTags.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public final class FluidTags {
    private FluidTags() {}

    /**
     * Fixed here rather than loaded from data.
     */
    public static final TagKey<Fluid> WATER = new TagKey<>("minecraft:water", Set.of(FluidState.WATER_FLUID));
}
