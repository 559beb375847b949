// Stand-in for Minecraft's DamageType: a kind of damage.
package net.minecraft.world.damagesource;

public record DamageType(String id) {
    public static final DamageType GENERIC = new DamageType("generic");
    public static final DamageType GENERIC_KILL = new DamageType("generic_kill");
    public static final DamageType FELL_OUT_OF_WORLD = new DamageType("out_of_world");
}
