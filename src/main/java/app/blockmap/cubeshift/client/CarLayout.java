/*
 * Turns a VoxelBody's cubes into a five-frame car or minivan. The constructor first picks a wheel
 * cell size so that one wheel's slots fit the smaller wheel part. It then deals the cubes of parts
 * 4 and 5 onto the right and left wheels, and pours every leftover plus all other parts into the
 * body shell, growing that cell until it fits. Body geometry comes from a Shape record through
 * BodySolid, which answers inside and paint queries for the shell. Layouts are cached per form and
 * body width.
 */
package app.blockmap.cubeshift.client;

import app.blockmap.cubeshift.Form;
import app.blockmap.cubeshift.LandSpec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays a voxel body out as a car or a minivan: frame 0 is the body, frames 1 to 4
 * are the four wheels.
 */
public final class CarLayout extends ShapeLayout {

    public static final int BODY = 0, FL = 1, FR = 2, RL = 3, RR = 4;

    /**
     * Body profile: half length and width, sill, belt and roof heights, cabin z limits at belt and
     * roof level, the cabin's inward lean, nose and tail drops with the z where each starts, and
     * the boxy variant switch.
     */
    record Shape(float halfL, float halfW, float sill, float belt, float roof,
                 float cabinRear, float cabinFront, float roofRear, float roofFront,
                 float tumble, float noseDrop, float tailDrop,
                 float noseZ, float tailZ, boolean boxy) {}

    static final Shape CAR = new Shape(27.2f, 14.2f, 2f, 11.8f, 20.6f,
            -18.5f, 7.5f, -12f, -0.5f, 1.6f, 2.6f, 1.0f, 7.5f, -17f, false);
    static final Shape MINIVAN = new Shape(32f, 16f, 2.2f, 13.6f, 27.4f,
            -31.2f, 16f, -30f, 6f, 1.2f, 2f, 0f, 16f, -31f, true);

    public final Form form;
    public final Shape shape;

    public final float wheelR, wheelW, wheelX, wheelZ;
    public final float cellBody, cellWheel;

    private static final Map<String, CarLayout> CACHE = new HashMap<>();

    /**
     * Reuses the cached layout only when it was built for this very body object; any other body
     * rebuilds and replaces the entry, so at most one layout per form and width is kept.
     */
    public static CarLayout get(VoxelBody body, Form form) {
        // Keyed by form and body width; rebuilt when the cached layout was made for another body.
        String key = form.id() + (body.slim ? "#slim" : "#wide");
        CarLayout l = CACHE.get(key);
        if (l == null || l.body != body) { l = new CarLayout(body, form); CACHE.put(key, l); }
        return l;
    }
    public static void reset() { CACHE.clear(); }

    private CarLayout(VoxelBody body, Form form) {
        super(body);
        this.form = form;
        this.shape = form == Form.MINIVAN ? MINIVAN : CAR;
        LandSpec spec = LandSpec.of(form);
        this.wheelR = spec.wheelRadius() * 16f;
        this.wheelW = 3.6f;
        this.wheelX = spec.track() * 8f;
        this.wheelZ = spec.wheelbase() * 8f;

        // Grow the wheel cell until one wheel needs no more slots than there are
        // cubes per wheel.
        List<Integer> right = parts(VoxelBody.RIGHT_LEG), left = parts(VoxelBody.LEFT_LEG);
        // Each side feeds two wheels, so this is half the smaller side: 40 right and 38 left cubes
        // give 19.
        int perWheel = Math.min(right.size(), left.size()) / 2;
        float gw = 1.2f;
        while (gw < 4f && wheelSlots(FL, gw).size() > perWheel) gw += 0.02f;
        cellWheel = gw;

        // Wheel parts fill the wheels; leftovers and all other parts go to the body,
        // whose cell grows until its slots fit the cubes.
        List<Integer> rest = new ArrayList<>();
        // Must run after cellWheel is set, since wheels() builds its slots with it; wheel
        // leftovers enter rest ahead of the body parts.
        wheels(right, FR, RR, rest);
        wheels(left, FL, RL, rest);
        for (int i = 0; i < body.count; i++) {
            int p = body.part[i];
            if (p != VoxelBody.RIGHT_LEG && p != VoxelBody.LEFT_LEG) rest.add(i);
        }
        float g = 1.6f;
        while (g < 6f && bodySlots(g).size() > rest.size()) g += 0.02f;
        cellBody = g;
        fill(rest, bodySlots(g), BODY);
    }

    @Override public int frames() { return 5; }

    private void wheels(List<Integer> leg, int front, int rear, List<Integer> rest) {
        // Sorts by height then angle, giving the lower half to the front wheel and the upper half
        // to the rear; 41 cubes put 20 on the front and 21 on the rear.
        leg.sort(Comparator.comparingDouble((Integer i) -> body.height[i])
                .thenComparingDouble(i -> body.angle[i]));
        int half = leg.size() / 2;
        List<Integer> a = new ArrayList<>(leg.subList(0, half));
        List<Integer> c = new ArrayList<>(leg.subList(half, leg.size()));
        List<Slot> sf = wheelSlots(front, cellWheel), sr = wheelSlots(rear, cellWheel);
        fillWheel(a, sf, rest);
        fillWheel(c, sr, rest);
    }

    private void fillWheel(List<Integer> cubes, List<Slot> slots, List<Integer> rest) {
        cubes.sort(Comparator.comparingDouble(i -> body.angle[i]));
        // The k-th cube by angle takes the k-th slot in k1, k2 order; with fewer cubes the last
        // slots stay empty, and with more the surplus joins rest for the body.
        slots.sort(Comparator.comparingDouble(Slot::k1).thenComparingDouble(Slot::k2));
        int k = 0;
        for (; k < cubes.size() && k < slots.size(); k++) {
            Slot s = slots.get(k);
            put(cubes.get(k), s.frame(), s.x(), s.y(), s.z(), s.size(), s.paint());
        }
        for (; k < cubes.size(); k++) rest.add(cubes.get(k));   // count mismatch: nothing lost
    }

    // A wheel as a drum of cells: only the tread ring and the outer face get slots.
    List<Slot> wheelSlots(int frame, float g) {
        List<Slot> out = new ArrayList<>();
        boolean leftSide = frame == FL || frame == RL;
        float outer = leftSide ? 1f : -1f;
        // Never fewer than two layers: with wheelW 3.6, a 1.2 cell gives 3 layers of 1.2, while a
        // 4 cell rounds to 1 and is raised to 2 layers of 1.8.
        int layers = Math.max(2, Math.round(wheelW / g));
        float gx = wheelW / layers;
        int n = (int) Math.ceil(wheelR / g);
        // The grid is centred on the axle and keeps cells whose centre lies within wheelR; wheelR
        // 6 and g 1.2 give n 5 and centres from -5.4 to 5.4.
        for (int j = -n; j < n; j++) for (int k = -n; k < n; k++) {
            float y = (j + 0.5f) * g, z = (k + 0.5f) * g;
            float r = (float) Math.sqrt(y * y + z * z);
            if (r > wheelR) continue;
            boolean tread = r > wheelR - g;             // the outermost ring
            for (int l = 0; l < layers; l++) {
                float x = (l + 0.5f) * gx - wheelW * 0.5f;
                boolean face = l == (outer > 0 ? layers - 1 : 0);   // the outward-facing layer
                if (!tread && !face) continue;          // inner layers are hidden
                byte paint;
                if (r > wheelR - 1.9f) paint = TYRE;    // the tyre
                else if (r < 1.3f) paint = CHROME;      // the hub
                else {
                    // The angle in fifths of a turn; a fractional part below 0.42 paints RIM and the
                    // rest DARK, giving five alternating bands.
                    double a = Math.atan2(y, z) * 5.0 / (Math.PI * 2);
                    paint = (a - Math.floor(a)) < 0.42 ? RIM : DARK;   // five spokes
                }
                out.add(new Slot(frame, x, y, z, g, paint, tread ? 0f : 1f, (float) Math.atan2(y, z)));
            }
        }
        return out;
    }

    // The shell of the body solid, without the hidden inner part of the floor.
    List<Slot> bodySlots(float g) {
        Shape s = shape;
        Solid solid = new BodySolid(s, wheelR, wheelX, wheelZ);
        List<Slot> all = shell(solid, BODY, g, -s.halfW, s.sill, -s.halfL, s.halfW, s.roof, s.halfL);
        // Drops floor cells more than 2.2 cells in from every side: for CAR at g 2, that is y
        // below 4 with |x| under 9.8 and |z| under 22.8.
        all.removeIf(c -> c.y() < s.sill + g && Math.abs(c.x()) < s.halfW - 2.2f * g
                && Math.abs(c.z()) < s.halfL - 2.2f * g);
        return all;
    }

    private record BodySolid(Shape s, float wheelR, float wheelX, float wheelZ) implements Solid {
        @Override public boolean inside(float x, float y, float z) {
            float ax = Math.abs(x), az = Math.abs(z);
            if (y < s.sill || y > s.roof || az > s.halfL || ax > s.halfW) return false;
            float cr = s.boxy ? 3f : 5f;
            float dx = ax - (s.halfW - cr), dz = az - (s.halfL - cr);
            // Rounds the four plan corners with radius 3 (boxy) or 5, removing points outside each
            // corner circle.
            if (dx > 0 && dz > 0 && dx * dx + dz * dz > cr * cr) return false;
            for (float wz : new float[]{wheelZ, -wheelZ}) {
                float ry = y - wheelR, rz = z - wz;
                // Arches are cylinders along x at each axle, centred at height wheelR with radius
                // wheelR + 0.6, cut only where |x| exceeds wheelX - 2.6.
                if (ax > wheelX - 2.6f && ry * ry + rz * rz < (wheelR + 0.6f) * (wheelR + 0.6f)) return false;
            }
            if (y <= s.belt) {
                if (z > s.noseZ) {
                    float t = (z - s.noseZ) / (s.halfL - s.noseZ);
                    // The drop grows with t squared: for CAR, z 17.35 gives t 0.5 and a limit of
                    // 11.8 - 2.6·0.25 = 11.15, and z 27.2 gives 9.2.
                    if (y > s.belt - s.noseDrop * t * t) return false;
                }
                if (z < s.tailZ) {
                    float t = (s.tailZ - z) / (s.tailZ + s.halfL);
                    if (y > s.belt - s.tailDrop * t * t) return false;
                }
                if (y < s.sill + 1.5f && az > s.halfL - 1.5f) return false;
                return true;
            }
            // The cabin tapers linearly in h: CAR spans z -18.5 to 7.5 and |x| 12.8 at the belt,
            // and z -12 to -0.5 and |x| 11.2 at the roof.
            float h = (y - s.belt) / (s.roof - s.belt);
            float front = s.cabinFront + (s.roofFront - s.cabinFront) * h;
            float rear = s.cabinRear + (s.roofRear - s.cabinRear) * h;
            float half = s.halfW - 1.4f - s.tumble * h;
            return z <= front && z >= rear && ax <= half;
        }

        @Override public byte paint(float x, float y, float z, int face) {
            float ax = Math.abs(x);
            boolean front = face == 5, back = face == 4, side = face == 0 || face == 1;
            if (y > s.belt + 0.6f) {
                if (face == 3) {
                    if (s.boxy && ax > s.halfW - 6.5f && ax < s.halfW - 4.0f
                            && z > s.roofRear + 3f && z < s.roofFront - 2f) return CHROME;
                    return OWN;
                }
                float h = (y - s.belt) / (s.roof - s.belt);
                float zf = s.cabinFront + (s.roofFront - s.cabinFront) * h;
                float zr = s.cabinRear + (s.roofRear - s.cabinRear) * h;
                boolean glassBand = y < s.roof - 1.4f;
                if (!glassBand) return OWN;
                if (front && ax < s.halfW - 3.6f) return GLASS;
                if (back && ax < s.halfW - 3.8f) return GLASS;
                // Side glass lies inside the cabin limits at this height, less 1.8 at the rear and
                // 1.6 at the front, broken by 1.3-wide bands of 0 at z 3 (boxy) or -3.5, and at z
                // -12 on boxy shapes.
                if (side && z < zf - 1.6f && z > zr + 1.8f) {
                    float b = s.boxy ? 3f : -3.5f;
                    if (Math.abs(z - b) < 1.3f) return OWN;
                    if (s.boxy && Math.abs(z + 12f) < 1.3f) return OWN;
                    return GLASS;
                }
                return OWN;
            }
            // Front faces and face 3 within 2.5 of the nose end fall through to the front rules
            // below; all other faces take the back and side rules here.
            if (!front && !(face == 3 && z > s.halfL - 2.5f)) {
                if (back) {
                    if (y < s.sill + 2.0f) return DARK;
                    if (s.boxy ? ax > s.halfW - 3.6f && y > s.belt - 6.5f
                            : ax > s.halfW - 6.5f && ax < s.halfW - 1.2f && y > s.belt - 4.5f) return TAILLIGHT;
                    return OWN;
                }
                if (side && y < s.sill + 1.6f) return DARK;
                return OWN;
            }
            if (y < s.sill + 2.0f) return DARK;
            if (ax > s.halfW - 6.8f && ax < s.halfW - 1.2f && y > s.belt - 5.0f) return HEADLIGHT;
            if (ax < 6.2f && y < s.belt - 2.5f) return DARK;
            return OWN;
        }
    }

}
