/*
 * Builds per-cube, per-face colours for a player's voxel body by sampling the skin texture on the
 * CPU. For each face, armour wins over an opaque outer-layer texel, which wins over the base
 * texel. A face with no texel of its own borrows the cube's first usable face in PRIORITY order.
 * Results sit in an access-ordered cache of at most 64 entries keyed by skin, model and armour.
 * When the skin cannot be read, every colour is grey and the entry is rebuilt once it is two
 * seconds old.
 */
package app.blockmap.cubeshift.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

/** Per-cube colours of a player's voxel body, sampled from the skin texture,
 *  with the outer skin layer and worn armour composited over the base layer. */
public final class SkinCubes {
    public final VoxelBody body;
    /**
     * outer marks cubes with at least one opaque overlay face, and armored marks cubes with at
     * least one armour face.
     */
    public final boolean[] outer, armored;
    public final int[] col;             // count * 6 face colours
    public final int[] colBase;         // col without the outer skin layer
    public final int[] one;             // one flat colour per cube: armour, else outer, else base
    public final int[] oneBase;         // outer layer skipped

    /** False when the skin could not be read; such entries are rebuilt after 2 s. */
    final boolean complete;
    /**
     * Creation time in milliseconds, used to age incomplete entries.
     */
    private final long madeAt;

    /**
     * Face order for choosing a cube's representative texel: faces 4 and 5 first, then 0 to 3.
     */
    private static final int[] PRIORITY = {4, 5, 0, 1, 2, 3};
    private static final int PENDING = 0xFF8A8A8A;            // grey until the skin is readable
    /**
     * The true flag orders entries by access, so once more than 64 are stored, the least recently
     * used one is removed.
     */
    private static final Map<String, SkinCubes> CACHE = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SkinCubes> e) {
            return size() > 64;
        }
    };

    public static SkinCubes get(Identifier skin, boolean slim, Armor armor) {
        // The key joins the skin id, "#slim" or "#wide", a slash and the armour key.
        String key = skin + (slim ? "#slim" : "#wide") + "/" + armor.key;
        SkinCubes hit = CACHE.get(key);
        // A cached entry is reused if it is complete, or if it is incomplete but younger than 2000
        // ms. Otherwise a new entry replaces it.
        if (hit != null && (hit.complete || System.currentTimeMillis() - hit.madeAt < 2000)) return hit;
        SkinCubes made = new SkinCubes(VoxelBody.get(slim), skin, armor);
        CACHE.put(key, made);
        return made;
    }

    public static void reset() {
        CACHE.clear();
    }

    private SkinCubes(VoxelBody body, Identifier skin, Armor armor) {
        this.body = body;
        madeAt = System.currentTimeMillis();
        int count = body.count;
        outer = new boolean[count];
        armored = new boolean[count];
        col = new int[count * 6];
        colBase = new int[count * 6];
        one = new int[count];
        oneBase = new int[count];
        // A null result makes every colour PENDING and marks the entry incomplete.
        Pixels px = Pixels.of(skin);
        complete = px != null;
        try {
            boolean[] armFace = new boolean[6], ovFace = new boolean[6];
            for (int i = 0; i < count; i++) {
                int part = body.part[i];
                List<int[]> worn = armor.over(part);
                // The first base texel in PRIORITY order, or 0 when the cube has none.
                int basePrim = first(body.baseTex, i, null);
                boolean anyOv = false, anyArm = false;
                int[] tile = new int[6];
                for (int f = 0; f < 6; f++) {
                    int t = body.ovTex[i * 6 + f];
                    // An overlay face counts only when its texel alpha is at least 128.
                    ovFace[f] = t >= 0 && px != null && px.alpha(t) >= 128;
                    anyOv |= ovFace[f];
                    // A value of 0 means no worn piece colours this face.
                    tile[f] = armorAt(worn, body, i, f);
                    armFace[f] = tile[f] != 0;
                    anyArm |= armFace[f];
                }
                // The overlay fallback texel for the cube; without any opaque overlay face it is
                // the base fallback.
                int ovPrim = anyOv ? first(body.ovTex, i, ovFace) : basePrim;
                int armPrim = 0;
                if (anyArm) for (int f : PRIORITY) if (armFace[f]) {
                    armPrim = tile[f];
                    break;
                }
                for (int f = 0; f < 6; f++) {
                    int t = body.baseTex[i * 6 + f];
                    // A face without a base texel (t < 0) uses the cube's base fallback.
                    int basis = color(px, t >= 0 ? t : basePrim);
                    int ov = ovFace[f] ? color(px, body.ovTex[i * 6 + f])
                            : anyOv && t < 0 ? color(px, ovPrim) : basis;
                    // Armour follows the same borrowing rule, with 0 meaning none.
                    int armC = armFace[f] ? tile[f] : anyArm && t < 0 ? armPrim : 0;
                    col[i * 6 + f] = armC != 0 ? armC : ov;
                    colBase[i * 6 + f] = armC != 0 ? armC : basis;
                }
                outer[i] = anyOv;
                armored[i] = anyArm;
                // The flat colour takes armour first, else the overlay fallback, which already
                // falls back to base.
                one[i] = armPrim != 0 ? armPrim : color(px, ovPrim);
                oneBase[i] = armPrim != 0 ? armPrim : color(px, basePrim);
            }
        } finally {
            // Only images read from a resource are closed here; see Pixels.close.
            if (px != null) px.close();
        }
    }

    /** First set armour pixel among the worn pieces for one cube face; the hat
     *  texel is only used for head cubes. */
    private static int armorAt(List<int[]> worn, VoxelBody body, int i, int f) {
        // Pieces are tried in list order, and the first nonzero pixel wins.
        for (int[] pix : worn) {
            int h = body.armorHatTex[i * 6 + f];
            // The head is the only part allowed to use the hat texel, and that texel is checked
            // before the regular armour texel.
            if (h >= 0 && pix[h] != 0 && body.part[i] == VoxelBody.HEAD) return pix[h];
            int t = body.armorTex[i * 6 + f];
            if (t >= 0 && pix[t] != 0) return pix[t];
        }
        return 0;
    }

    /**
     * Returns the first texel index at or above 0 in PRIORITY order that passes the optional
     * opacity mask, or 0 when none does.
     */
    private static int first(int[] tex, int i, boolean[] opaque) {
        for (int f : PRIORITY) {
            int t = tex[i * 6 + f];
            if (t >= 0 && (opaque == null || opaque[f])) return t;
        }
        return 0;
    }

    private static int color(Pixels px, int texel) {
        // Alpha is forced opaque, and PENDING grey is used when there are no pixels.
        return px == null ? PENDING : 0xff000000 | (px.rgb(texel) & 0xffffff);
    }

    /** CPU read of the player's skin: the already loaded texture if it keeps its
     *  pixels, else read from the resource manager. Texel indices are x + y*64
     *  regardless of the real image size. */
    private record Pixels(NativeImage image, boolean owned) implements AutoCloseable {
        /**
         * Any exception while fetching or decoding yields null.
         */
        static Pixels of(Identifier id) {
            try {
                Minecraft mc = Minecraft.getInstance();
                AbstractTexture tex = mc.getTextureManager().getTexture(id);
                // Pixels of a loaded dynamic texture belong to it, so they are wrapped as not
                // owned.
                if (tex instanceof DynamicTexture dyn && dyn.getPixels() != null)
                    return new Pixels(dyn.getPixels(), false);
                Optional<Resource> res = mc.getResourceManager().getResource(id);
                if (res.isEmpty()) return null;
                try (InputStream in = res.get().open()) {
                    // A freshly decoded image is owned and is freed by close.
                    return new Pixels(NativeImage.read(in), true);
                }
            } catch (Exception e) {
                return null;
            }
        }

        int rgb(int texel) {
            int w = image.getWidth(), h = image.getHeight();
            // Both coordinates are scaled by width/64. Texel 130 is (2,2), which maps to (4,4) on
            // a 128-wide image. On a 64×32 image, rows 32 and up return 0.
            int x = (texel & 63) * w / 64, y = (texel >> 6) * w / 64;
            return x < w && y < h ? image.getPixel(x, y) : 0;
        }

        int alpha(int texel) {
            // The top byte of the sampled pixel, 0 to 255.
            return rgb(texel) >>> 24;
        }

        @Override
        public void close() {
            // Only images read in of are closed.
            if (owned) image.close();
        }
    }
}
