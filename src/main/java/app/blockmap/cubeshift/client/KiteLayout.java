/*
 * Builds a fixed placement of the body's cubes into kite slots and caches one layout for slim
 * bodies and one for wide ones. get rebuilds a cached layout whenever a different body object is
 * passed, and reset drops both. The constructor fills three slot sets in turn: the cubes from
 * parts 0 and 1 take the sail grid in frame SAIL, parts 2 and 3 take the two spars under it, and
 * parts 4 and 5 take the tail rows and bows. Those tail slots are spread over frames TAIL to TAIL
 * + SEGMENTS - 1.
 */
package app.blockmap.cubeshift.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Arranges the body's cubes into a delta kite: a diamond sail with spars beneath
 * it, and a segmented tail with bows.
 */
public final class KiteLayout extends ShapeLayout {
    // Nose at +Z, tips at +-X.
    public static final int SAIL = 0;
    /**
     * Frame of the first tail segment; segment s uses frame TAIL + s.
     */
    public static final int TAIL = 1;
    public static final int SEGMENTS = 22;
    /**
     * The diamond in layout units: nose at z=20, cross spar at z=5, back at z=-37, with a
     * half-width of 31 at the cross spar.
     */
    public static final float NOSE = 20, CROSS = 5, BACK = -37, SPAN = 31;
    /** Dihedral: rise per unit of distance from the centre line. */
    static final float DIHEDRAL = 0.16f;

    /**
     * tailLength is 4.8 * 22 = 105.6, and tailCell divides it evenly among the tail rows.
     */
    public final float cell, tailCell, segment, tailLength;
    private static KiteLayout wide, slim;
    public static KiteLayout get(VoxelBody body) {
        if (body.slim) {
            if (slim == null || slim.body != body) slim = new KiteLayout(body);
            return slim;
        }
        if (wide == null || wide.body != body) wide = new KiteLayout(body);
        return wide;
    }

    public static void reset() {
        wide = null;
        slim = null;
    }

    private KiteLayout(VoxelBody body) {
        super(body);
        List<Integer> sail = parts(VoxelBody.HEAD, VoxelBody.BODY);
        // Smallest cell, in steps of 0.01, whose sail slots do not outnumber the sail cubes.
        float g = 1f;
        while (g < 4f && sailSlots(g).size() > sail.size()) g += 0.01f;
        cell = g;
        fill(sail, sailSlots(g), SAIL);
        // Spar cubes are placed in order of height, then angle.
        List<Integer> right = parts(VoxelBody.RIGHT_ARM), left = parts(VoxelBody.LEFT_ARM);
        Comparator<Integer> down = Comparator
                .comparingDouble((Integer i) -> body.height[i])
                .thenComparingDouble(i -> body.angle[i]);
        right.sort(down);
        left.sort(down);
        fillInOrder(right, spar(g, true, right.size()), SAIL);
        fillInOrder(left, spar(g, false, left.size()), SAIL);
        List<Integer> legs = parts(VoxelBody.RIGHT_LEG, VoxelBody.LEFT_LEG);
        legs.sort(down);
        // The bows take a fixed share; the rest of the cubes go into rows of four.
        int bows = 4, bowCubes = 14;
        // With 300 leg cubes, (300 - 56) / 4 = 61 rows and tailCell is about 1.73. Fewer than 96
        // cubes still give 10 rows.
        int rows = Math.max(10, (legs.size() - bows * bowCubes) / 4);
        segment = 4.8f;
        tailLength = segment * SEGMENTS;
        tailCell = tailLength / rows;
        fillInOrder(legs, tailSlots(rows, bows), SEGMENTS);
    }

    /** The sail frame plus one per tail segment. */
    @Override public int frames() { return SEGMENTS + 1; }

    /**
     * Height of the sail at (x, z): the dihedral lifts it toward the tips, minus a
     * billow that grows away from the centre line and the cross spar.
     */
    public static float sailY(float x, float z) {
        float ax = Math.abs(x);
        // At x=10 and z=-15: billow = min(10, 12) / 31 * 1.6, about 0.52, so the height is 1.6 -
        // 0.52 + 0.5, about 1.58. On the cross spar (z=5) the billow is 0.
        float billow = Math.min(ax, Math.abs(z - CROSS) * 0.6f) / SPAN * 1.6f;
        return ax * DIHEDRAL - billow + 0.5f;
    }

    /** Whether (x, z) lies inside the sail's diamond, edges included. */
    static boolean inDiamond(float x, float z) {
        float ax = Math.abs(x);
        if (z > NOSE || z < BACK) return false;
        // Half-width shrinks linearly from SPAN at the cross spar to 0 at the nose and at the
        // back; at z=12.5 it is 15.5.
        return z >= CROSS ? ax <= SPAN * (NOSE - z) / (NOSE - CROSS) : ax <= SPAN * (z - BACK) / (CROSS - BACK);
    }

    /** Sail slots on a grid of cell g covering the diamond; edge slots get paint DARK. */
    static List<Slot> sailSlots(float g) {
        List<Slot> out = new ArrayList<>();
        // Rows are rounded, and gz stretches so that they span the diamond exactly. For example,
        // g=1.5 gives 38 rows of 1.5.
        int rows = Math.round((NOSE - BACK) / g);
        float gz = (NOSE - BACK) / rows;
        for (int r = 0; r < rows; r++) {
            float z = NOSE - (r + 0.5f) * gz;
            // Columns cover -SPAN to SPAN; inDiamond discards the slots outside the sail.
            int cols = (int) Math.ceil(SPAN / g);
            for (int c = -cols; c < cols; c++) {
                float x = (c + 0.5f) * g;
                if (inDiamond(x, z)) {
                    // A slot whose outward neighbour falls outside the diamond is an edge slot.
                    byte paint = OWN;
                    if (!inDiamond(x + Math.signum(x) * g * 1.2f, z)
                            || !inDiamond(x, z + (z >= CROSS ? g * 1.2f : -g * 1.2f))) paint = DARK;
                    out.add(new Slot(SAIL, x, sailY(x, z), z, g, paint, r, angle(x, 1f)));
                }
            }
        }
        return out;
    }

    /**
     * Slots for one spar one cell under the sail: half of the cross spar, then one
     * half of the spine (front for the right spar, back for the left), then a
     * second layer below until there are as many slots as cubes.
     */
    static List<Slot> spar(float g, boolean right, int cubes) {
        List<Slot> out = new ArrayList<>();
        // The right spar lies on negative x.
        float sign = right ? -1f : 1f;
        int across = Math.round(SPAN / g);
        for (int k = 0; k < across; k++) {
            float x = sign * (k + 0.5f) * g;
            out.add(new Slot(SAIL, x, sailY(x, CROSS) - g, CROSS, g, DARK, 0, 0));
        }
        // The right spar takes the spine from just below the nose to the cross spar, and the left
        // spar takes it from the cross spar to the back.
        float z0 = right ? NOSE - g * 0.5f : CROSS - g * 0.5f;
        float z1 = right ? CROSS : BACK;
        int along = Math.round(Math.abs(z0 - z1) / g);
        for (int k = 0; k < along; k++) {
            float z = z0 - (k + 0.5f) * g;
            out.add(new Slot(SAIL, 0, sailY(0, z) - g, z, g, DARK, 0, 0));
        }
        // Leftover cubes go into a second layer below the first.
        int base = out.size();
        for (int k = 0; k < base && out.size() < cubes; k++) {
            Slot s = out.get(k);
            out.add(new Slot(SAIL, s.x(), s.y() - g, s.z(), g, DARK, 0, 0));
        }
        return out;
    }

    /**
     * Tail slots: rows of four cubes across, grouped into segments by length, with
     * bows spread evenly along the tail.
     */
    private List<Slot> tailSlots(int rows, int bows) {
        List<Slot> out = new ArrayList<>();
        float g = tailCell;
        // Rows between bows.
        int bowEvery = rows / (bows + 1);
        for (int r = 0; r < rows; r++) {
            float u = (r + 0.5f) * g;
            // seg is the row's distance along the tail divided by 4.8, capped at the last segment.
            // local is the offset from that segment's centre.
            int seg = Math.min(SEGMENTS - 1, (int) (u / segment));
            float local = (seg + 0.5f) * segment - u;
            // Four cubes centred across the tail, at x = -1.5g, -0.5g, 0.5g and 1.5g.
            for (int c = 0; c < 4; c++) out.add(new Slot(TAIL + seg, (c - 1.5f) * g, 0, local, g, OWN, 0, 0));
            // A bow: a small triangle of cubes on each side, widening outward.
            if (bowEvery > 0 && r > 0 && r % bowEvery == 0 && r / bowEvery <= bows)
                for (int side = -1; side <= 1; side += 2)
                    for (int w = 0; w < 3; w++)
                        for (int h = -1; h <= 1; h++)
                            if (Math.abs(h) <= w) out.add(new Slot(TAIL + seg, side * (2.5f + w) * g, 0,
                                    local + h * g, g, OWN, 0, 0));
        }
        return out;
    }
}
