// Stand-in for Minecraft's DamageTypeTags.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private DamageTypeTags() {}

    /**
     * The members are fixed here rather than loaded from data.
     */
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY =
            new TagKey<>("minecraft:bypasses_invulnerability", Set.of(DamageType.GENERIC_KILL, DamageType.FELL_OUT_OF_WORLD));
}
