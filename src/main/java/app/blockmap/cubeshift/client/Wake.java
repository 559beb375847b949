/*
 * Draws a fading wake strip as one white cube per segment between consecutive points, through
 * CubeDraw.cube. draw walks the points from the start and stops at the first null point or once
 * alpha drops too low. For each segment it builds a frame from the segment direction and two
 * perpendicular axes, then transforms the position, axes and normals through the pose before
 * emitting the cube.
 */
package app.blockmap.cubeshift.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The water wake: a trail of white cubes, one stretched along each segment
 * of a line of points, narrowing and fading toward the tail.
 */
final class Wake {
    /**
     * A one-entry colour array holding -1, which sets every ARGB bit; the cube call reads index 0.
     */
    private static final int[] WHITE = {-1};
    /** Width at the start and at the tail of the line (blocks). */
    private static final float WIDTH = 0.085f, WIDTH_END = 0.015f;
    /** Alpha 0..255 at the start of the line; it fades to 0 toward the tail. */
    private static final float ALPHA = 150f;

    private Wake() {
    }

    /**
     * Draws the line's segments up to the first null point.
     *
     * @param fade 0..1 overall fade of the strip
     * @param full the line length used to place each segment along the fade
     */
    static void draw(VertexConsumer vc, PoseStack.Pose pose, Vector3f[] line, int full,
                     float fade, int light) {
        Matrix4f m = pose.pose();
        Matrix3f nm = pose.normal();
        Vector3f c = new Vector3f(), d = new Vector3f(), a = new Vector3f(), b = new Vector3f(),
                na = new Vector3f(), nb = new Vector3f(), nd = new Vector3f();
        for (int i = 0; i + 1 < line.length; i++) {
            Vector3f p0 = line[i], p1 = line[i + 1];
            if (p0 == null || p1 == null) break;
            d.set(p1).sub(p0).mul(0.5f); // half the segment: the cube's half-extent along it
            float len = d.length();
            // Zero-length segments have no direction to build a frame from.
            if (len < 1e-4f) continue;
            if (len > 8f) continue; // skip implausibly long jumps
            // u is scaled by full, not line.length, so a short line still fades as part of a
            // longer one. Example: full 20 and i 10 give u 0.525 and a half-width of (0.085 − 0.07
            // × 0.525) × 0.5 ≈ 0.024.
            float u = (i + 0.5f) / full; // 0 at the start, ~1 at the tail
            float w = (WIDTH + (WIDTH_END - WIDTH) * u) * 0.5f;
            int alpha = Math.round(ALPHA * fade * (float) Math.pow(Math.max(0f, 1f - u), 1.4));
            // Breaking is valid because u only grows with i while fade stays the same.
            if (alpha < 3) break; // alpha only falls further along the line
            Vector3f dir = new Vector3f(d).div(len);
            a.set(dir).cross(0f, 1f, 0f);
            // A vertical segment is parallel to the up axis, so the cross product vanishes and the
            // X axis is used instead.
            if (a.lengthSquared() < 1e-6f) a.set(1f, 0f, 0f);
            a.normalize();
            // b is perpendicular to both a and dir, completing the cube's frame.
            b.set(a).cross(dir).normalize();
            // normals through the pose's normal matrix
            na.set(a);
            nb.set(b);
            nd.set(dir);
            nm.transform(na).normalize();
            nm.transform(nb).normalize();
            nm.transform(nd).normalize();
            c.set(p0).add(d); // segment midpoint
            m.transformPosition(c);
            // a and b become half-widths, matching d, which is already half the segment;
            // directions are transformed without translation, and only the midpoint gets the full
            // transform.
            a.mul(w);
            b.mul(w);
            m.transformDirection(a);
            m.transformDirection(b);
            m.transformDirection(d);
            CubeDraw.cube(vc, c.x, c.y, c.z, a.x, a.y, a.z, b.x, b.y, b.z, d.x, d.y, d.z,
                    na.x, na.y, na.z, nb.x, nb.y, nb.z, nd.x, nd.y, nd.z,
                    WHITE, 0, false, 1f, alpha, OverlayTexture.NO_OVERLAY, light);
        }
    }
}
