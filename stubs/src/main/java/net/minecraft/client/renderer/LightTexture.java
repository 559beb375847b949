// Stand-in for Minecraft's LightTexture: packed block and sky light.
package net.minecraft.client.renderer;

public final class LightTexture {
    private LightTexture() {}

    /** Block and sky light 15, as everywhere in the flat world in daylight. */
    public static final int FULL_BRIGHT = 0xF000F0;
}
