// Stand-in for Minecraft's Biome: the flat world's one biome.
package net.minecraft.world.level.biome;

public record Biome(String id) {
    public static final Biome PLAINS = new Biome("minecraft:plains");
}
