/*
 * Maps each cube of a body onto a target shape and fills parallel per-cube arrays indexed by cube
 * id: frame, position, size, paint and hidden. A subclass voxelises its shape into surface slots
 * with shell(), then seats cube lists into them with fill() or fillInOrder(), which write through
 * put() and hide(). tint() and glows() turn a cube's paint bit into a colour at draw time.
 */
package app.blockmap.cubeshift.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.IntUnaryOperator;

/** Assigns a body's cubes to the slots of a shape. */
public abstract class ShapeLayout {
  /// Paint bits carried per cube; tint() maps them to a colour.
  public static final byte OWN = 0;
  public static final byte TYRE = 1;
  public static final byte GLASS = 2;
  public static final byte HEADLIGHT = 3;
  public static final byte TAILLIGHT = 4;
  public static final byte DARK = 5;
  public static final byte RIM = 6;
  public static final byte CHROME = 7;

  /** A surface slot: k1 is its row counted from the top, k2 its angle
   *  around the vertical axis. */
  public record Slot(int frame, float x, float y, float z, float size,
      byte paint, float k1, float k2) {}

  public final VoxelBody body;
  /** Target frame per cube. */
  public final byte[] frame;
  /** Position per cube, three floats each. */
  public final float[] pos;
  /** Size per cube; 0 for hidden cubes. */
  public final float[] size;
  /** Cubes left without a slot. */
  public final boolean[] hidden;
  /** Paint bit per cube. */
  public final byte[] paint;
  public final boolean[] rider;

  /**
   * Every array has body.count entries, and cube i's position sits at pos[i*3..i*3+2].
   */
  protected ShapeLayout(VoxelBody body) {
    this.body = body;
    int n = body.count;
    frame = new byte[n];
    pos = new float[n * 3];
    size = new float[n];
    hidden = new boolean[n];
    paint = new byte[n];
    rider = new boolean[n];
  }

  /** Number of frames this shape uses. */
  public abstract int frames();

  /** Scale of a cube within its slot, with a small per-cube jitter. */
  public float fit(int i, float fill) {
    // Fill is raised to at least 0.97 and then multiplied by 0.98 + 0.07·r. For example, fill 0.9
    // with r = 0.5 gives 0.97 × 1.015 ≈ 0.985.
    return Math.max(fill, 0.97f) * (0.98f + 0.07f * body.rnd[i * 6 + 2]);
  }

  protected void put(int i, int frame, float x, float y, float z, float size, byte paint) {
    this.frame[i] = (byte) frame;
    pos[i * 3] = x;
    pos[i * 3 + 1] = y;
    pos[i * 3 + 2] = z;
    this.size[i] = size;
    this.paint[i] = paint;
  }

  protected void hide(int i, int frame) {
    // A hidden cube is parked at (0,1,0) with size 0 and OWN paint, so it still has a frame to
    // belong to.
    put(i, frame, 0f, 1f, 0f, 0f, OWN);
    hidden[i] = true;
  }

  /** A voxelised inside-region. */
  public interface Solid {
    boolean inside(float x, float y, float z);

    /** Paint for a surface cube at (x,y,z) whose open side is face
     *  {0 -x, 1 +x, 2 -y, 3 +y, 4 -z, 5 +z}. */
    default byte paint(float x, float y, float z, int face) {
      return OWN;
    }
  }

  /** Voxelises the box (x0,y0,z0)-(x1,y1,z1) on a grid of about g0 and
   *  returns the inside cells that have an outside neighbour, top row
   *  first. */
  public static List<Slot> shell(
      Solid s,
      int frame,
      float g0,
      float x0,
      float y0,
      float z0,
      float x1,
      float y1,
      float z1) {
    List<Slot> out = new ArrayList<>();
    // Cell counts are rounded and kept at least 1. A box 1.0 wide with g0 = 0.3 gives round(3.33)
    // = 3 cells of 0.333 each.
    int nx = Math.max(1, Math.round((x1 - x0) / g0));
    int ny = Math.max(1, Math.round((y1 - y0) / g0));
    int nz = Math.max(1, Math.round((z1 - z0) / g0));
    float gx = (x1 - x0) / nx, gy = (y1 - y0) / ny, gz = (z1 - z0) / nz;
    for (int j = ny - 1; j >= 0; j--) { // top first
      float y = y0 + (j + 0.5f) * gy;
      for (int i = 0; i < nx; i++) {
        float x = x0 + (i + 0.5f) * gx;
        for (int k = 0; k < nz; k++) {
          float z = z0 + (k + 0.5f) * gz;
          if (!s.inside(x, y, z)) continue;
          // Only the first open side found decides the paint: z sides are tested first, then x,
          // then y. Cells with no open neighbour are not surface and get no slot.
          int face = -1;
          if (!s.inside(x, y, z + gz)) face = 5;
          else if (!s.inside(x, y, z - gz)) face = 4;
          else if (!s.inside(x - gx, y, z)) face = 0;
          else if (!s.inside(x + gx, y, z)) face = 1;
          else if (!s.inside(x, y + gy, z)) face = 3;
          else if (!s.inside(x, y - gy, z)) face = 2;
          if (face >= 0) {
            // Size is the mean cell edge. k1 = ny-1-j makes the top row 0, and k2 is the angle
            // around the vertical axis.
            out.add(new Slot(
                frame,
                x,
                y,
                z,
                (gx + gy + gz) / 3f,
                s.paint(x, y, z, face),
                ny - 1 - j,
                angle(x, z)));
          }
        }
      }
    }
    return out;
  }

  /** Seats cubes row by row: cubes sorted by height fill the slot rows
   *  in order, and within a row both are matched by angle. Cubes left
   *  over are hidden. */
  protected void fill(List<Integer> cubes, List<Slot> slots, int spareFrame) {
    VoxelBody b = body;
    List<Slot> sorted = new ArrayList<>(slots);
    // Slots are ordered top row first and by angle within a row. Cubes are ordered by ascending
    // height, so the lowest-height cubes fill row k1 = 0.
    sorted.sort(Comparator.comparingDouble(Slot::k1).thenComparingDouble(Slot::k2));
    List<Integer> rest = new ArrayList<>(cubes);
    rest.sort(Comparator.comparingDouble((Integer i) -> b.height[i])
        .thenComparingDouble(i -> b.angle[i]));
    Comparator<Integer> round = Comparator.comparingDouble(i -> b.angle[i]);
    int r = 0, a = 0;
    while (a < sorted.size() && r < rest.size()) {
      float k1 = sorted.get(a).k1;
      int e = a;
      while (e < sorted.size() && sorted.get(e).k1 == k1) e++;
      // If fewer cubes remain than a row has slots, only the lowest-angle slots of that row are
      // used, and any later rows stay empty.
      int take = Math.min(e - a, rest.size() - r);
      List<Integer> band = new ArrayList<>(rest.subList(r, r + take));
      band.sort(round);
      List<Slot> ring = new ArrayList<>(sorted.subList(a, a + take));
      ring.sort(Comparator.comparingDouble(Slot::k2));
      // The k-th smallest-angle cube in the band takes the k-th smallest-angle slot, which keeps
      // the cubes' order around the axis.
      for (int k = 0; k < take; k++) {
        Slot s = ring.get(k);
        put(band.get(k), s.frame, s.x, s.y, s.z, s.size, s.paint);
      }
      r += take;
      a = e;
    }
    while (r < rest.size()) hide(rest.get(r++), spareFrame);
  }

  /** Seats cubes in the order given; cubes left over are hidden. */
  protected void fillInOrder(List<Integer> cubes, List<Slot> slots, int spareFrame) {
    int k = 0;
    // Seats cubes in pairs up to the shorter list. Spare slots stay empty, and spare cubes are
    // hidden on spareFrame.
    for (; k < cubes.size() && k < slots.size(); k++) {
      Slot s = slots.get(k);
      put(cubes.get(k), s.frame, s.x, s.y, s.z, s.size, s.paint);
    }
    while (k < cubes.size()) hide(cubes.get(k++), spareFrame);
  }

  /** Ids of every body cube belonging to these parts. */
  protected List<Integer> parts(int... parts) {
    List<Integer> out = new ArrayList<>();
    for (int i = 0; i < body.count; i++) {
      // The break keeps a cube from being added twice when a part number is repeated in parts.
      for (int p : parts) if (body.part[i] == p) {
        out.add(i);
        break;
      }
    }
    return out;
  }

  public static float angle(float x, float z) {
    // atan2(x, z) is 0 along +z and lies in [-π, π].
    return (float) Math.atan2(x, z);
  }

  /** Smallest grid step from g0 (in steps of 0.01) whose count stays
   *  <= cubes; g1 if none does. */
  protected static float gridFor(IntUnaryOperator count, int cubes, float g0, float g1) {
    // count receives the step in thousandths, so g = 0.12 is passed as 120. The step grows by
    // repeated float addition of 0.01.
    for (float g = g0; g < g1; g += 0.01f) {
      if (count.applyAsInt(Math.round(g * 1000f)) <= cubes) return g;
    }
    return g1;
  }

  /// Colour of a cube from its own colour and paint bit.
  public static int tint(int own, byte paint, boolean brake) {
    return switch (paint) {
      case TYRE -> mix(own, 0xFF1B1B1F, 0.84f); // near-black tyre
      case GLASS -> mix(own, 0xFF141E2A, 0.86f); // dark window glass
      case HEADLIGHT -> 0xFFFFF5DC; // warm, bright
      case TAILLIGHT -> brake ? 0xFFFF2A2A : 0xFF9E1218; // brake snaps bright
      case DARK -> mix(own, 0xFF232326, 0.65f); // your colour, heavily darkened
      case RIM -> mix(own, 0xFFC4C8CE, 0.7f); // grey rims
      case CHROME -> mix(own, 0xFFE2E4E8, 0.75f); // lighter chrome
      default -> own;
    };
  }

  /** Whether a cube with this paint glows: headlights always,
   *  taillights while braking. */
  public static boolean glows(byte paint, boolean brake) {
    // Every other paint never glows.
    return paint == HEADLIGHT || (paint == TAILLIGHT && brake);
  }

  static int mix(int a, int b, float t) {
    // Only RGB is blended and alpha is forced opaque. t = 0 returns a, and t = 1 returns b. Red
    // 200 mixed toward 0 at t = 0.75 gives 50.
    int ar = a >> 16 & 0xff, ag = a >> 8 & 0xff, ab = a & 0xff;
    int br = b >> 16 & 0xff, bg = b >> 8 & 0xff, bb = b & 0xff;
    int r = Math.round(ar + (br - ar) * t);
    int g = Math.round(ag + (bg - ag) * t);
    int bl = Math.round(ab + (bb - ab) * t);
    return 0xFF000000 | r << 16 | g << 8 | bl;
  }
}
