/*
 * Packs the player's cubes into a rowing boat and caches one layout for slim bodies and one for
 * the rest. The constructor splits the cubes into right arm, left arm and remainder, and finds the
 * smallest cell size at which the hull shell fits the remainder. It then spreads each arm over the
 * oar slots, fills hull, bench and keel slots band by band, and hides whatever is left. halfWidth,
 * floorY and topY give the hull profile that the shell, benches and oarlocks share, and all
 * results go into the inherited frame, pos, size and hidden arrays.
 */
package app.blockmap.cubeshift.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * How the player's cubes pack into a boat, cached per {@link VoxelBody}.
 *
 * <p>The hull is built analytically: a solid floor, side walls up to the gunwale, and full
 * cross-sections at the bow and stern rows.</p>
 *
 * <h3>Frames</h3><ul>
 * <li><b>0 hull</b> — the hull, then benches and keel cells as far as spare cubes allow;</li>
 * <li><b>1 right oar, 2 left oar</b> — the player's own arms, shaft ranks then blade ranks;
 *     {@link #oarlock} holds the two oarlock positions.</li>
 * </ul>
 * Cubes left without a slot are hidden.
 */
public final class BoatLayout extends ShapeLayout {

    /**
     * Frame numbers written into frame[i]; fit tells hull cubes from oar cubes by comparing
     * against HULL.
     */
    public static final int HULL = 0, OAR_RIGHT = 1, OAR_LEFT = 2;

    /** Stern transom at z=-15, bow stem at z=+15. */
    static final float STERN = -15f, BOW = 15f;

    /** Oarlocks: right x, y, z (on -x), then left x, y, z. */
    public final float[] oarlock = new float[6];
    /** The cell size the layout settled on. */
    public final float cell;

    /**
     * Two cached layouts; get rebuilds one whenever it is handed a different VoxelBody instance,
     * compared by reference, so alternating bodies of the same slimness rebuild every time.
     */
    private static BoatLayout wide, slimLayout;

    public static BoatLayout get(VoxelBody body) {
        if (body.slim) { if (slimLayout == null || slimLayout.body != body) slimLayout = new BoatLayout(body); return slimLayout; }
        if (wide == null || wide.body != body) wide = new BoatLayout(body);
        return wide;
    }

    public static void reset() { wide = null; slimLayout = null; }

    private BoatLayout(VoxelBody body) {
        super(body);
        final int n = body.count;
        List<Integer> right = new ArrayList<>(), left = new ArrayList<>(), rest = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (body.part[i] == VoxelBody.RIGHT_ARM) right.add(i);
            else if (body.part[i] == VoxelBody.LEFT_ARM) left.add(i);
            else rest.add(i);
        }

        // Start at the finest cell size and coarsen until the hull fits in the cubes left over
        // once the oars are taken.
        float g = 0.8f;
        List<Slot> hull = null, oar = null;
        // The cell size grows from 0.8 in steps of 0.005; kr and kl are the arm cubes the oars
        // will claim at that size, and the loop stops at the first size whose hull fits the cubes
        // left after them.
        for (; g < 3f; g += 0.005f) {
            oar = oar(g);
            int kr = Math.min(oar.size(), right.size()), kl = Math.min(oar.size(), left.size());
            hull = hull(g);
            if (hull.size() <= n - kr - kl) break;
        }
        cell = g;

        Comparator<Integer> byBody = Comparator.<Integer>comparingDouble(i -> body.height[i])
                .thenComparingDouble(i -> body.angle[i]);
        // Right arm first, then left; each call appends its unused arm cubes to rest, so rest is
        // complete only after both calls.
        assignOar(right, oar, OAR_RIGHT, byBody, rest);
        assignOar(left, oar, OAR_LEFT, byBody, rest);

        // Slots for the hull, then whole bonus pieces and keel cells as far as spare cubes allow.
        List<Slot> slots = new ArrayList<>(hull);
        // Spare includes arm cubes the oars left over. Benches go in whole or not at all, in
        // listed order, so a later, smaller bench can still fit after a larger one is skipped;
        // keel cells then take what remains one by one, stern first.
        int spare = rest.size() - hull.size();
        for (List<Slot> piece : bonusPieces(g)) {
            if (piece.size() <= spare) { slots.addAll(piece); spare -= piece.size(); }
        }
        for (Slot s : keel(g)) {
            if (spare <= 0) break;
            slots.add(s); spare--;
        }

        // Fill the slots band by band (equal k1), with the body's cubes taken in height order.
        slots.sort(Comparator.<Slot>comparingDouble(s -> s.k1).thenComparingDouble(s -> s.k2));
        rest.sort(byBody);
        Comparator<Integer> roundBody = Comparator.comparingDouble(i -> body.angle[i]);

        int r = 0, a = 0;
        // Each pass finds the run [a, b) of slots sharing one k1 and gives it the next take cubes
        // of rest; take falls below the band size only when rest runs out, so only the last filled
        // band can be short.
        while (a < slots.size() && r < rest.size()) {
            int b = a;
            while (b < slots.size() && slots.get(b).k1 == slots.get(a).k1) b++;
            int take = Math.min(b - a, rest.size() - r);
            List<Integer> band = new ArrayList<>(rest.subList(r, r + take));
            band.sort(roundBody);
            // Floor and keel bands are matched angle to angle, so the body wraps around them.
            List<Slot> ring = new ArrayList<>(slots.subList(a, a + take));
            // Only floor and keel bands (k1 of 2 and up) are re-sorted by angle; wall and bench
            // slots already carry the angle as k2, so in every band the k-th cube by angle goes to
            // the k-th slot around the hull.
            if (slots.get(a).k1 >= 2f) ring.sort(Comparator.comparingDouble(s -> angle(s.x, s.z)));
            for (int k = 0; k < take; k++) {
                int i = band.get(k); Slot s = ring.get(k);
                frame[i] = HULL;
                place(i, s.x, s.y, s.z, s.size);
            }
            r += take; a = b;
        }
        // Cubes beyond the last slot stay in the hull frame but are hidden with zero size at (0,
        // 1, 0).
        for (; r < rest.size(); r++) {
            int i = rest.get(r); frame[i] = HULL; hidden[i] = true; place(i, 0f, 1f, 0f, 0f);
        }

        // Both oarlocks sit at z = 1.5, where topY is 9 and halfWidth is 10: with g = 1 they land
        // at x = ±9.4, y = 9.4.
        float lockY = topY(1.5f) + 0.4f * g, lockX = halfWidth(1.5f) - 0.6f;
        oarlock[0] = -lockX; oarlock[1] = lockY; oarlock[2] = 1.5f;
        oarlock[3] = lockX; oarlock[4] = lockY; oarlock[5] = 1.5f;
    }

    /**
     * Takes k = min(slots, cubes) cubes spread evenly over the sorted arm: with 10 cubes and 4
     * slots the picks are 0, 3, 6, 9, always ending on the last cube. Slots are taken in oar
     * order, so the first picks sit at the handle end.
     */
    private void assignOar(List<Integer> arm, List<Slot> oar, int which, Comparator<Integer> byBody, List<Integer> rest) {
        arm.sort(byBody);
        int k = Math.min(oar.size(), arm.size());
        boolean[] used = new boolean[arm.size()];
        for (int j = 0; j < k; j++) {
            // Spread the oar slots evenly over the arm's cubes, skipping any already taken.
            int pick;
            if (k == 1) pick = 0;
            else pick = Math.round(j * (arm.size() - 1) / (float) (k - 1));
            while (used[pick]) pick++;
            used[pick] = true;
            int i = arm.get(pick); Slot s = oar.get(j);
            frame[i] = (byte) which;
            place(i, s.x, s.y, s.z, s.size);
        }
        for (int a = 0; a < arm.size(); a++) if (!used[a]) rest.add(arm.get(a));
    }

    @Override public int frames() { return 3; }

    /**
     * Oar cubes get the fill unchanged; only hull-frame cubes go through the inherited adjustment.
     */
    @Override public float fit(int i, float fill) { return frame[i] == HULL ? super.fit(i, fill) : fill; }

    private void place(int i, float x, float y, float z, float s) {
        pos[i * 3] = x; pos[i * 3 + 1] = y; pos[i * 3 + 2] = z; size[i] = s;
    }

    // --------------------------------------------------------------------------------- the hull

    static float halfWidth(float z) {
        // Full width 10 amidships. Toward the bow an elliptic taper gives 3.05 at z = 15 and zero
        // at 15.5; toward the stern a straight taper of 0.6 per unit gives 8.2 at z = -15.
        if (z > 5f) return 10f * (float) Math.sqrt(Math.max(0f, 1f - sq((z - 5f) / 10.5f)));
        if (z < -12f) return 10f - ((-12f) - z) * 0.6f;
        return 10f;
    }

    /** Floor height: flat, rising toward the bow. */
    static float floorY(float z) { return z > 7f ? 2.2f * sq((z - 7f) / 8f) : 0f; }

    /** Gunwale height: 9, rising toward the bow (up to +1.8) and the stern (up to +0.8). */
    static float topY(float z) {
        return 9f + (z > 6f ? 1.8f * sq((z - 6f) / 9f) : 0f) + (z < -11f ? 0.8f * sq((-11f - z) / 4f) : 0f);
    }

    private static float sq(float v) { return v * v; }

    /**
     * The hull shell, floor to gunwale, at cell size {@code g}.
     *
     * <p>Floor cells have {@code k1 = 2} and {@code k2 = -radius + 0.01·angle}; wall cells have
     * {@code k1} growing with depth below the rim and {@code k2 = angle}.</p>
     */
    private static List<Slot> hull(float g) {
        List<Slot> out = new ArrayList<>();
        // With g = 1 there are 30 rows of length 1, centred from z = -14.5 to 14.5, and 20 cells
        // across amidships; at least 6 rows and one cell per row are kept however coarse g gets.
        int rows = Math.max(6, Math.round(30f / g));
        float rowLen = 30f / rows;
        int[] across = new int[rows];
        float[] zc = new float[rows];
        for (int r = 0; r < rows; r++) {
            zc[r] = -15f + (r + 0.5f) * rowLen;
            across[r] = Math.max(1, Math.round(2f * halfWidth(zc[r]) / g));
        }
        for (int r = 0; r < rows; r++) {
            float z = zc[r], y0 = floorY(z), y1 = topY(z);
            // Layer 0 is the floor and layers 1 to layers-1 are the walls; amidships with g = 1
            // that is 9 layers of height 1.
            int layers = Math.max(3, Math.round((y1 - y0) / g));
            float ly = (y1 - y0) / layers;
            int m = across[r];
            // The floor, solid across the row.
            for (int k = 0; k < m; k++) {
                float x = (k - (m - 1) / 2f) * g;
                float radius = (float) Math.sqrt(x * x + z * z * 0.45f);
                out.add(new Slot(x, y0 + .5f * ly, z, g, 2f, -radius + angle(x, z) * .01f));
            }
            // The walls: the end rows are full cross-sections; other rows cover only what the
            // narrower neighbouring row leaves open.
            int neighbour = Math.min(r > 0 ? across[r - 1] : 0, r < rows - 1 ? across[r + 1] : 0);
            // Using the narrower neighbour makes a row wider than the rows around it cover the
            // step on each side: a 20-cell row beside 16-cell rows gets walls 2 cells thick.
            int wall = (r == 0 || r == rows - 1) ? m : Math.max(1, (int) Math.ceil((m - neighbour) / 2f));
            for (int layer = 1; layer < layers; layer++) {
                float y = y0 + (layer + .5f) * ly;
                // The top layer is the rail, drawn slightly larger.
                boolean rim = layer == layers - 1;
                float depth = (layers - 1 - layer) * 0.10f;
                for (int k = 0; k < m; k++) {
                    if (k < wall || k >= m - wall) {
                        float x = (k - (m - 1) / 2f) * g;
                        out.add(new Slot(x, y, z, rim ? g * 1.08f : g, depth, angle(x, z)));
                    }
                }
            }
        }
        return out;
    }

    /** Three benches, each inset 1.3 cells from the hull sides at its position. */
    private static List<List<Slot>> bonusPieces(float g) {
        List<List<Slot>> pieces = new ArrayList<>();
        pieces.add(bench(g, -1.6f, 1.6f, 5f));
        pieces.add(bench(g, -12f, -9.6f, 4.4f));
        pieces.add(bench(g, 7f, 8.8f, 5.6f));
        return pieces;
    }

    /** One bench between {@code z0} and {@code z1} at height {@code y}, following the hull's half-width. */
    private static List<Slot> bench(float g, float z0, float z1, float y) {
        List<Slot> out = new ArrayList<>();
        int rows = Math.max(1, Math.round((z1 - z0) / g));
        for (int r = 0; r < rows; r++) {
            float z = z0 + (r + .5f) * (z1 - z0) / rows;
            float hw = halfWidth(z) - 1.3f * g;
            int m = Math.max(1, Math.round(2f * hw / g));
            for (int k = 0; k < m; k++) {
                float x = (k - (m - 1) / 2f) * g;
                out.add(new Slot(x, y, z, g, .45f, angle(x, z)));
            }
        }
        return out;
    }

    /** A line of keel cells under the floor, used as far as spare cubes allow. */
    private static List<Slot> keel(float g) {
        List<Slot> out = new ArrayList<>();
        // With g = 1 there are 28 cells from z = -13.5 to 13.5, half a cell below the floor; k2 =
        // z orders them stern to bow.
        int rows = Math.round(28f / g);
        for (int r = 0; r < rows; r++) {
            float z = -14f + (r + .5f) * g;
            out.add(new Slot(0f, floorY(z) - .5f * g, z, g, 2.5f, z));
        }
        return out;
    }

    /**
     * What an oar is made of: shaft, then paddle blade, ranked by {@code k1}. The shaft is a 2×2
     * cross-section; the blade is five cells across.
     */
    private static List<Slot> oar(float g) {
        List<Slot> out = new ArrayList<>();
        float shaftEnd = 10.5f, bladeEnd = 18f, handle = -3.5f;
        // With g = 1 the shaft has 14 steps of four cells and the blade 8 steps of five, 96 slots
        // in all; sorting by position along the oar means an arm short of cubes leaves the blade
        // tip empty.
        int steps = Math.max(4, Math.round((shaftEnd - handle) / g));
        float step = (shaftEnd - handle) / steps;
        for (int s = 0; s < steps; s++) {
            float u = handle + (s + .5f) * step;
            for (int a = 0; a < 2; a++) for (int b = 0; b < 2; b++)
                out.add(new Slot(u, (a - .5f) * g, (b - .5f) * g, g, u, a * 2 + b));
        }
        int bsteps = Math.max(3, Math.round((bladeEnd - shaftEnd) / g));
        float bstep = (bladeEnd - shaftEnd) / bsteps;
        for (int s = 0; s < bsteps; s++) {
            float u = shaftEnd + (s + .5f) * bstep;
            for (int c = -2; c <= 2; c++)
                out.add(new Slot(u, c * g, 0f, g, u, c));
        }
        out.sort(Comparator.<Slot>comparingDouble(s -> s.k1).thenComparingDouble(s -> s.k2));
        return out;
    }

    private record Slot(float x, float y, float z, float size, float k1, float k2) {}
}
