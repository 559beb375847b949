// Stand-in for Minecraft's LightTexture: packed block and sky light.
package net.minecraft.client.renderer;

public final class LightTexture {
    private LightTexture() {}

    /** Sky light 15 and block light 0, as everywhere in the flat world in daylight: it has no light sources. */
    public static final int DAYLIGHT = 0xF00000;
    /** Sky and block light both 15. */
    public static final int FULL_BRIGHT = 0xF000F0;
}
