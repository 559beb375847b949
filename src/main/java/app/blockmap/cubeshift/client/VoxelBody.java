/*
 * Splits the player model's six boxes into one-pixel cubes and stores everything the cube renderer
 * needs in flat parallel arrays indexed by cube number. The constructor bakes the wide or slim
 * player model and reads each box with its overlay box. It calls voxelize, which keeps only the
 * shell cells; faces then finds the box faces each cell touches, and texel samples the texture
 * under it for the base, overlay and armor layers. The constructor copies the collected lists into
 * the arrays and derives height, angle, shade and rnd. get builds at most one body per arm width
 * until reset clears the cache.
 */
package app.blockmap.cubeshift.client;

import app.blockmap.cubeshift.client.mixin.ModelPartAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;

/**
 * The player's model carved into pixel cubes: one cube per surface pixel of
 * each of the six base boxes, with the matching overlay cube and the texels of
 * the base, overlay and armor layers on each exposed face.
 *
 * Every cube also carries what the shape animation needs: a {@link #height}
 * band, an {@link #angle} around the figure, a {@link #shade} and per-cube
 * {@link #rnd}s.
 */
public final class VoxelBody {
    // Indices of the six standard player boxes.
    public static final int HEAD = 0, BODY = 1, RIGHT_ARM = 2, LEFT_ARM = 3,
            RIGHT_LEG = 4, LEFT_LEG = 5;
    /**
     * PARTS sets the stride of pivot and dims and the length of the pose arrays from humanPose.
     */
    public static final int PARTS = 6;

    public final boolean slim;
    /**
     * Number of shell cubes over all six parts; every per-cube array is count times its stride
     * long.
     */
    public final int count;

    /** Owning part (0..5) per cube — indexes the 6-part pose transforms. */
    public final byte[] part;
    /** Base/overlay cube centres, part-local pixels: {@code [i*3 + c]}. */
    public final float[] baseCenter;
    public final float[] ovCenter;
    /** Overlay cube's size per axis in pixels. */
    public final float[] ovCell;
    /** Texel index (y * 64 + x) per face, -1 where none: {@code [i*6 + face]}. */
    public final int[] baseTex;
    /**
     * Face order is 0 −x, 1 +x, 2 −y, 3 +y, 4 −z, 5 +z, as assigned in faces.
     */
    public final int[] ovTex;
    /** Armor-layer texels per face; {@code armorHatTex} is set only for head cubes. */
    public final int[] armorTex;
    /**
     * Stays -1 for every cube outside the head.
     */
    public final int[] armorHatTex;
    /** 0..1 height on the figure (bottom→top). */
    public final float[] height;
    /** Horizontal angle of the cube around the figure, from atan2. */
    public final float[] angle;
    /** Stable per-cube shade, 0.86..1. */
    public final float[] shade;
    /** Six stable per-cube randoms 0..1 (stride 6). */
    public final float[] rnd;

    /** Each box's pivot (model pixels), for poses. */
    public final float[] pivot = new float[PARTS * 3];
    /** Each box's size in whole pixels (w, h, d). */
    public final int[] dims = new int[PARTS * 3];

    /**
     * Lazily built, one per arm width; null means the body is built again on the next get.
     */
    private static VoxelBody wide, slimBody;

    public static VoxelBody get(boolean slim) {
        if (slim) {
            if (slimBody == null) slimBody = new VoxelBody(true);
            return slimBody;
        }
        if (wide == null) wide = new VoxelBody(false);
        return wide;
    }

    /** Drops the cached bodies so they are rebuilt on next use. */
    public static void reset() {
        wide = null;
        slimBody = null;
    }

    private VoxelBody(boolean slim) {
        this.slim = slim;

        // The body is built from the client's baked entity models as they stand at the first get
        // after a reset.
        PlayerModel pm = new PlayerModel(Minecraft.getInstance().getEntityModels()
                .bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim);
        ModelPart[] parts = {pm.head, pm.body, pm.rightArm, pm.leftArm, pm.rightLeg, pm.leftLeg};
        ModelPart[] ovs = {pm.hat, pm.jacket, pm.rightSleeve, pm.leftSleeve, pm.rightPants, pm.leftPants};
        ModelPart.Cube[] armor = armorBoxes(slim);
        ModelPart.Cube armorHat = box(32, 0, -4f, -8f, -4f, 8f, 8f, 8f, false);

        List<float[]> bc = new ArrayList<>();
        List<int[]> ut = new ArrayList<>();
        List<Byte> pp = new ArrayList<>();

        for (int p = 0; p < PARTS; p++) {
            // Only the first cube of each part and of its overlay is read, through the mixin
            // accessor.
            ModelPart.Cube cube = ((ModelPartAccessor) parts[p]).cubeshift$cubes().get(0);
            ModelPart.Cube ov = ((ModelPartAccessor) ovs[p]).cubeshift$cubes().get(0);

            pivot[p * 3] = parts[p].x;
            pivot[p * 3 + 1] = parts[p].y;
            pivot[p * 3 + 2] = parts[p].z;
            // Only the head passes an armor hat box, so the other parts keep -1 in armorHatTex.
            voxelize(p, cube, ov, armor[p], p == HEAD ? armorHat : null, bc, ut, pp);
        }
        count = bc.size();
        part = new byte[count];
        baseCenter = new float[count * 3];
        ovCenter = new float[count * 3];
        ovCell = new float[count * 3];
        baseTex = new int[count * 6];
        ovTex = new int[count * 6];
        armorTex = new int[count * 6];
        armorHatTex = new int[count * 6];
        height = new float[count];
        angle = new float[count];
        shade = new float[count];
        rnd = new float[count * 6];
        // Each c holds base centre (0..2), overlay centre (3..5) and overlay cell size (6..8);
        // each t holds four blocks of six face texels: base, overlay, armor, armor hat.
        for (int i = 0; i < count; i++) {
            float[] c = bc.get(i);
            int[] t = ut.get(i);
            int p = pp.get(i);
            part[i] = (byte) p;
            System.arraycopy(c, 0, baseCenter, i * 3, 3);
            System.arraycopy(c, 3, ovCenter, i * 3, 3);
            System.arraycopy(c, 6, ovCell, i * 3, 3);
            System.arraycopy(t, 0, baseTex, i * 6, 6);
            System.arraycopy(t, 6, ovTex, i * 6, 6);
            System.arraycopy(t, 12, armorTex, i * 6, 6);
            System.arraycopy(t, 18, armorHatTex, i * 6, 6);
            // model-space position
            float lx = pivot[p * 3] + c[0];
            float ly = pivot[p * 3 + 1] + c[1];
            float lz = pivot[p * 3 + 2] + c[2];

            // Maps model Y from -8 to 24 onto 0..1; for example, ly 8 gives 0.5.
            height[i] = clamp01((ly + 8f) / 32f);
            // Example: lx 0, lz -2 gives 0; lx 2, lz 0 gives π/2.
            angle[i] = (float) Math.atan2(lx, -lz);
            // shade and rnd depend only on the cube index, with distinct offsets keeping them on
            // separate hash inputs, so they come out the same every time the body is rebuilt.
            shade[i] = 0.86f + 0.14f * hash(i * 3 + 1);

            for (int k = 0; k < 6; k++) rnd[i * 6 + k] = hash(i * 7 + 11 + k * 131);
        }
    }

    /**
     * Emits one cube per surface pixel of the part's base box, with the matching
     * overlay cube centre and size, and the face texels of the base, overlay and
     * armor layers.
     */
    private void voxelize(int p, ModelPart.Cube base, ModelPart.Cube over,
                          ModelPart.Cube armor, ModelPart.Cube armorHat, List<float[]> bc, List<int[]> ut,
                          List<Byte> pp) {
        // round to whole pixels so float drift cannot change the grid size
        int w = Math.round(base.maxX - base.minX),
                h = Math.round(base.maxY - base.minY),
                d = Math.round(base.maxZ - base.minZ);
        // Rounding keeps the loop bounds exact; the same w, h, d also scale the overlay and armor
        // positions below.
        dims[p * 3] = w;
        dims[p * 3 + 1] = h;
        dims[p * 3 + 2] = d;
        // The overlay box's true extent is read from its polygon vertices, because it is larger
        // than the base box.
        float[] oMin = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] oMax = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (var poly : over.polygons) {
            for (var v : poly.vertices()) {
                oMin[0] = Math.min(oMin[0], v.x());
                oMin[1] = Math.min(oMin[1], v.y());
                oMin[2] = Math.min(oMin[2], v.z());
                oMax[0] = Math.max(oMax[0], v.x());
                oMax[1] = Math.max(oMax[1], v.y());
                oMax[2] = Math.max(oMax[2], v.z());
            }
        }
        // Dividing the overlay extent by the base pixel counts lines each overlay cell up with one
        // base cell. Example: an overlay 9 units wide over an 8-pixel base gives cells 1.125 wide.
        float cx = (oMax[0] - oMin[0]) / w, cy = (oMax[1] - oMin[1]) / h, cz = (oMax[2] - oMin[2]) / d;
        for (int i = 0; i < w; i++)
            for (int j = 0; j < h; j++)
                for (int k = 0; k < d; k++) {
                    // shell only: interior cells have no visible faces
                    if (i != 0 && j != 0 && k != 0 && i != w - 1 && j != h - 1 && k != d - 1) continue;
                    float[] c = new float[9];
                    c[0] = base.minX + i + 0.5f;
                    c[1] = base.minY + j + 0.5f;
                    c[2] = base.minZ + k + 0.5f;
                    c[3] = oMin[0] + (i + 0.5f) * cx;
                    c[4] = oMin[1] + (j + 0.5f) * cy;
                    c[5] = oMin[2] + (k + 0.5f) * cz;
                    c[6] = cx;
                    c[7] = cy;
                    c[8] = cz;
                    int[] t = new int[24];
                    // Faces a cell does not touch stay -1.
                    Arrays.fill(t, -1);
                    // The base and overlay layers sample a 64×64 texture, the armor layers a 64×32
                    // one.
                    faces(base, i, j, k, w, h, d, c[0], c[1], c[2], t, 0, 64, 64);
                    faces(over, i, j, k, w, h, d, c[3], c[4], c[5], t, 6, 64, 64);
                    // The base cell centre is placed at the same fraction inside the armor box; an
                    // armor box equal to the base box leaves the point unchanged.
                    float ax = armor.minX + (c[0] - base.minX) / w * (armor.maxX - armor.minX);
                    float ay = armor.minY + (c[1] - base.minY) / h * (armor.maxY - armor.minY);
                    float az = armor.minZ + (c[2] - base.minZ) / d * (armor.maxZ - armor.minZ);
                    faces(armor, i, j, k, w, h, d, ax, ay, az, t, 12, 64, 32);
                    if (armorHat != null) {
                        faces(armorHat, i, j, k, w, h, d, ax, ay, az, t, 18, 64, 32);
                    }
                    bc.add(c);
                    ut.add(t);
                    pp.add((byte) p);
                }
    }

    /** For each of the cube's faces that the voxel lies on, records the texel under the voxel. */
    private static void faces(ModelPart.Cube cube, int i, int j, int k, int w, int h,
                      int d, float px, float py, float pz, int[] out, int offset, int texW, int texH) {
        // Each polygon's dominant normal axis picks the face slot. Edge and corner cells touch
        // several faces, and a face the box has no polygon for stays -1.
        for (var poly : cube.polygons) {
            Vector3fc n = poly.normal();
            int face;
            boolean on;
            if (Math.abs(n.x()) > 0.5f) {
                face = n.x() < 0 ? 0 : 1;
                on = n.x() < 0 ? i == 0 : i == w - 1;
            } else if (Math.abs(n.y()) > 0.5f) {
                face = n.y() < 0 ? 2 : 3;
                on = n.y() < 0 ? j == 0 : j == h - 1;
            } else {
                face = n.z() < 0 ? 4 : 5;
                on = n.z() < 0 ? k == 0 : k == d - 1;
            }
            if (on) out[offset + face] = texel(poly, px, py, pz, texW, texH);
        }
    }

    /**
     * Maps a model-space position to a texel index (y * 64 + x) by projecting
     * it onto the quad's two edges and interpolating their UVs.
     */
    private static int texel(ModelPart.Polygon poly, float px, float py, float pz, int texW, int texH) {
        // Vertex 1 is the origin, and vertices 0 and 2 span the quad's two edges.
        var v = poly.vertices();
        var o = v[1];
        var a = v[0];
        var c = v[2];
        float ux = a.x() - o.x(), uy = a.y() - o.y(), uz = a.z() - o.z();
        float vx = c.x() - o.x(), vy = c.y() - o.y(), vz = c.z() - o.z();
        float qx = px - o.x(), qy = py - o.y(), qz = pz - o.z();
        // s and t are the point's fractions along each edge; the 1e-6 floor keeps a degenerate
        // edge from dividing by zero.
        float s = (qx * ux + qy * uy + qz * uz) / Math.max(1e-6f, ux * ux + uy * uy + uz * uz);
        float t = (qx * vx + qy * vy + qz * vz) / Math.max(1e-6f, vx * vx + vy * vy + vz * vz);
        float u = o.u() + s * (a.u() - o.u()) + t * (c.u() - o.u());
        float vv = o.v() + s * (a.v() - o.v()) + t * (c.v() - o.v());
        // UVs are fractions of the texture, so scaling by its size gives pixels, clamped inside
        // it; the index always uses a row width of 64.
        int tx = Math.clamp((int) Math.floor(u * texW), 0, texW - 1);
        int ty = Math.clamp((int) Math.floor(vv * texH), 0, texH - 1);
        return ty * 64 + tx;
    }

    /** Armor-layer boxes for the six parts on a 64x32 texture; left limbs are mirrored. */
    private static ModelPart.Cube[] armorBoxes(boolean slim) {
        // Texture offsets are on the 64×32 armor layout; the right and left limbs share one
        // region, with the left mirrored.
        return new ModelPart.Cube[]{
                box(0, 0, -4f, -8f, -4f, 8f, 8f, 8f, false),
                box(16, 16, -4f, 0f, -2f, 8f, 12f, 4f, false),
                box(40, 16, -3f, -2f, -2f, 4f, 12f, 4f, false),
                box(40, 16, -1f, -2f, -2f, 4f, 12f, 4f, true),
                box(0, 16, -2f, 0f, -2f, 4f, 12f, 4f, false),
                box(0, 16, -2f, 0f, -2f, 4f, 12f, 4f, true)
        };
    }

    private static ModelPart.Cube box(
            int u, int v, float x, float y, float z, float width, float height, float depth, boolean mirror
    ) {
        // The box has no growth, and faces are built for all six directions.
        return new ModelPart.Cube(u, v, x, y, z, width, height, depth, 0f, 0f, 0f,
                mirror, 64f, 32f, EnumSet.allOf(Direction.class));
    }

    /** Integer hash → stable 0..1 value, so per-cube randomness never flips. */
    static float hash(int n) {
        // Multiply and xor-shift steps mix n; the low 24 bits divided by 2^24 give a value in [0,
        // 1).
        int x = n * 0x27d4eb2d;
        x ^= x >>> 15;
        x *= 0x85ebca6b;
        x ^= x >>> 13;
        x *= 0xc2b2ae35;
        x ^= x >>> 16;
        return (x & 0xffffff) / 16777216f;
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : v > 1f ? 1f : v;
    }
}
