/*
 * Lays out a bicycle made of a body's cubes. slots(g) lists the cube places for the frame boxes,
 * tubes, fork, handlebar and two wheels, each tagged with one of four animation frames. The
 * constructor grows the cube size g until the leg cubes are enough to fill those places. It then
 * sorts the leg cubes and hands them to fillInOrder in the BODY frame. Every other cube is marked
 * as rider with its body part index as its frame. One layout is kept each for wide and slim bodies
 * and is rebuilt when a different body object arrives.
 */
package app.blockmap.cubeshift.client;

import app.blockmap.cubeshift.LandSpec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The bicycle shape: the leg cubes are laid out as frame, fork, handlebar,
 * pedals and two spoked wheels; the rest of the body rides on it.
 */
public final class BikeLayout extends ShapeLayout {

    /** Animation frames for the rider and the wheels. */
    public static final int BODY = 0, FRONT = 1, REAR = 2, FORK = 3;

    /**
     * wheelR is the wheel radius in pixels, 16 per block. wheelZ is half the wheelbase in pixels.
     */
    public final float wheelR, wheelZ;
    public final float cell;

    // ── Shape constants the rider anchors against (pixels).

    /** The saddle. */
    public static final float SEAT_Z = -3.5f, SEAT_Y = 12.2f;
    /** The handlebar grips. */
    public static final float BAR_Z = 6.2f, BAR_Y = 16.4f, BAR_X = 6.5f;

    /**
     * The layout is rebuilt when a different VoxelBody instance arrives, not when the same one
     * changes. reset() forces a rebuild.
     */
    private static BikeLayout wide, slim;

    public static BikeLayout get(VoxelBody body) {
        if (body.slim) {
            if (slim == null || slim.body != body)
                slim = new BikeLayout(body);
            return slim;
        }
        if (wide == null || wide.body != body)
            wide = new BikeLayout(body);
        return wide;
    }

    public static void reset() {
        wide = null;
        slim = null;
    }

    private BikeLayout(VoxelBody body) {
        super(body);
        LandSpec spec = LandSpec.BIKE;
        wheelR = spec.wheelRadius() * 16.0f;
        wheelZ = spec.wheelbase() * 8.0f;

        // The leg cubes build the bike; the cell size grows until they cover every slot.
        List<Integer> legs = parts(VoxelBody.RIGHT_LEG, VoxelBody.LEFT_LEG);
        float g = 1.0f;
        // Larger g puts fewer cubes along tubes and wheels, so the slot count falls. The search
        // steps by 0.02 from 1.0 and stops at 3.5 even if slots still outnumber leg cubes, calling
        // slots(g) up to about 125 times.
        while (g < 3.5f && slots(g).size() > legs.size())
            g += 0.02f;
        cell = g;
        VoxelBody b = body;
        // Sorts by height, with angle breaking ties, so the same body always fills slots in the
        // same order.
        legs.sort(Comparator.comparingDouble((Integer i) -> b.height[i]).thenComparingDouble(i -> b.angle[i]));
        fillInOrder(legs, slots(g), BODY);

        // The leg cubes were used for the bike itself. The rest follow the frame given by
        // their body part index.
        for (int i = 0; i < body.count; i++) {
            if (body.part[i] == VoxelBody.RIGHT_LEG || body.part[i] == VoxelBody.LEFT_LEG)
                continue;
            rider[i] = true;
            frame[i] = body.part[i];
        }
    }

    @Override
    public int frames() {
        return 4;
    }

    /**
     * Slots are rebuilt on every call and depend on g only through cube size and spacing. The
     * constructor calls this once per trial g and once more for the final fill.
     */
    List<Slot> slots(float g) {
        List<Slot> out = new ArrayList<>();
        // ── Frame boxes, +z ahead.
        out.addAll(shell(new Box(-2.6f, 9.4f, -0.5f, 2.6f, 13.2f, 7.6f, OWN, true), BODY, g, -2.6f, 9.4f,
                -0.5f, 2.6f, 13.2f, 7.6f));
        out.addAll(shell(new Box(-2.1f, 10.2f, -8.4f, 2.1f, 11.8f, -0.5f, DARK, false), BODY, g, -2.1f, 10.2f,
                -8.4f, 2.1f, 11.8f, -0.5f));
        // Paints face 4 with TAILLIGHT and every other face with OWN.
        out.addAll(shell(new Box(-1.7f, 10.0f, -12.6f, 1.7f, 12.0f, -8.4f, OWN, false) {
            @Override
            public byte paint(float px, float py, float pz, int face) {
                return face == 4 ? TAILLIGHT : OWN;
            }
        }, BODY, g, -1.7f, 10.0f, -12.6f, 1.7f, 12.0f, -8.4f));
        out.addAll(shell(new Box(-2.3f, 3.6f, -3.2f, 2.3f, 9.4f, 4.2f, DARK, false) {
            @Override
            public byte paint(float x, float y, float z, int face) {
                // A band along the first two faces.
                if ((face == 0 || face == 1) && y > 5.0f && y < 8.2f) return CHROME;
                return DARK;
            }
        }, BODY, g, -2.3f, 3.6f, -3.2f, 2.3f, 9.4f, 4.2f));

        // Two side tubes running from the rear wheel's axle height at z = -wheelZ up to the frame,
        // one at each x.
        tube(out, BODY, g, 1.7f, wheelR, -wheelZ, 1.7f, 6.4f, -3.0f, DARK);
        tube(out, BODY, g, -1.7f, wheelR, -wheelZ, -1.7f, 6.4f, -3.0f, DARK);
        tube(out, BODY, g, -3.0f, 4.0f, 1.0f, -3.0f, 8.2f, -12.0f, CHROME);
        // ── The fork.
        tube(out, FORK, g, 2.0f, wheelR, 0.0f, 1.8f, 14.0f, -4.0f, CHROME);
        tube(out, FORK, g, -2.0f, wheelR, 0.0f, -1.8f, 14.0f, -4.0f, CHROME);
        // ── Handlebar: a cross bar between the grips.
        tube(out, FORK, g, -BAR_X, BAR_Y, BAR_Z - wheelZ, BAR_X, BAR_Y, BAR_Z - wheelZ, DARK);
        // ── Two cubes on the fork frame.
        out.add(new Slot(FORK, 0, 12.4f, -2.4f + g * 0.5f, g, HEADLIGHT, 0, 0));
        // Sits exactly one cube size below the first cube on the fork frame.
        out.add(new Slot(FORK, 0, 12.4f - g, -2.4f + g * 0.5f, g, HEADLIGHT, 0, 0));
        // ── Wheels, in their own frames.
        wheel(out, FRONT, g);
        wheel(out, REAR, g);
        return out;
    }

    private void wheel(List<Slot> out, int frame, float g) {
        // The tyre count fits the rim circumference with cubes one g apart, never fewer than 12.
        // With wheelR 10 and g 2, r is 9 and 2π·9/2 ≈ 28.3, so 28 positions and 56 tyre cubes.
        int n = Math.max(12, Math.round((float) (Math.PI * 2 * (wheelR - g * 0.5f) / g)));
        for (int k = 0; k < n; k++) {
            double a = Math.PI * 2 * k / n;
            float r = wheelR - g * 0.5f;
            // Two strands of tyre, on either side of the rim.
            for (float x : new float[] { -g * 0.5f, g * 0.5f })
                out.add(new Slot(frame, x, (float) Math.sin(a) * r, (float) Math.cos(a) * r, g, TYRE, 0,
                        (float) a));
        }
        // Spokes: cubes laid along the radius, five of them.
        for (int s = 0; s < 5; s++) {
            // Five spokes spaced 72° apart, turned 0.3 rad from the first tyre position.
            double a = Math.PI * 2 * s / 5 + 0.3;
            // Spoke cubes keep 1.2g clear of the hub and the rim. With wheelR 10 and g 2 they sit
            // at r = 2.4, 4.4 and 6.4, giving three per spoke.
            for (float r = g * 1.2f; r < wheelR - g * 1.2f; r += g)
                out.add(new Slot(frame, 0, (float) Math.sin(a) * r, (float) Math.cos(a) * r, g, CHROME, 1,
                        (float) a));
        }
        // The hub.
        out.add(new Slot(frame, 0, 0, 0, g * 1.2f, DARK, 1, 0));
    }

    /** A straight run of cubes between two points. */
    static void tube(List<Slot> out, int frame, float g, float x0, float y0, float z0, float x1, float y1, float z1,
            byte paint) {
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Makes n segments and n+1 cubes, both ends included. A 10-pixel run at g 2 gives 6 cubes
        // at t = 0, 0.2 … 1. A zero-length run still gives two cubes on the same point.
        int n = Math.max(1, Math.round(len / g));
        for (int k = 0; k <= n; k++) {
            float t = k / (float) n;
            out.add(new Slot(frame, x0 + dx * t, y0 + dy * t, z0 + dz * t, g, paint, 0, t));
        }
    }

    static class Box implements Solid {
        final float x0, y0, z0, x1, y1, z1;
        final byte paint;
        final boolean round;

        Box(float x0, float y0, float z0, float x1, float y1, float z1, byte paint, boolean round) {
            this.x0 = x0;
            this.y0 = y0;
            this.z0 = z0;
            this.x1 = x1;
            this.y1 = y1;
            this.z1 = z1;
            this.paint = paint;
            this.round = round;
        }

        @Override
        public boolean inside(float x, float y, float z) {
            // The axis-aligned bounds are checked first. Only round boxes go on to the
            // cross-section test.
            if (x < x0 || x > x1 || y < y0 || y > y1 || z < z0 || z > z1)
                return false;
            if (!round)
                return true;
            // Rounded in the x/y cross-section.
            float cy = (y0 + y1) * 0.5f, hy = (y1 - y0) * 0.5f;
            float cx = (x0 + x1) * 0.5f, hx = (x1 - x0) * 0.5f;
            // An elliptical test with v weighted by 0.6. It trims the x/y corners: u=0.9 and v=0.6
            // give 0.81+0.216 = 1.026, which is outside.
            float u = (x - cx) / hx, v = (y - cy) / hy;
            return u * u + v * v * 0.6f <= 1.0f;
        }

        @Override
        public byte paint(float x, float y, float z, int face) {
            return paint;
        }
    }
}
