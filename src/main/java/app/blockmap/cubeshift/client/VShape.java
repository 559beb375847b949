/*
 * Holds one drawable vehicle pose: a matrix and a rotation for each layout frame, sized by
 * layout.frames(), plus optional rider part matrices with their rotations and scales. The wiring
 * code overwrites frames and rots in place after construction, and shifted makes a translated
 * copy.
 */
package app.blockmap.cubeshift.client;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A vehicle pose ready to draw: one transform and rotation per layout frame,
 *  plus the optional rider part transforms. */
public final class VShape {
    public final Forms.Shape shape;
    public final ShapeLayout layout;
    public final Matrix4f[] frames;        // render-space transform, one per layout frame
    public final Quaternionf[] rots;       // each frame's rotation
    public Matrix4f[] rider;               // per-part rider transforms in render space
    public Quaternionf[] riderRot;         // rider part rotations (parallel to rider)
    public float[] riderScale;             // rider part scales (parallel to rider)
    public int[] colors;
    public boolean brake;                  // tail lamps lit
    public boolean cockpit;                // first-person view from inside
    /** Camera eye in render space, set in first person. */
    public final Vector3f eye = new Vector3f();
    public float cockpitBelow = Float.NaN;

    /**
     * All frames start as identity matrices and identity rotations until the wiring sets them.
     */
    public VShape(Forms.Shape shape, ShapeLayout layout) {
        this.shape = shape;
        this.layout = layout;
        int n = layout.frames();
        frames = new Matrix4f[n];
        rots = new Quaternionf[n];
        for (int i = 0; i < n; i++) {
            frames[i] = new Matrix4f();
            rots[i] = new Quaternionf();
        }
    }

    public void setRider(Matrix4f[] parts) {
        // The given array is kept as is, and the rotations and scales are derived from it.
        rider = parts;
        riderRot = new Quaternionf[parts.length];
        riderScale = new float[parts.length];
        Vector3f col = new Vector3f();
        for (int i = 0; i < parts.length; i++) {
            riderRot[i] = parts[i].getNormalizedRotation(new Quaternionf());
            riderScale[i] = parts[i].getColumn(0, col).length(); // uniform scale assumed
        }
    }

    /** Copy of this shape translated by the given offset. */
    public VShape shifted(float dx, float dy, float dz) {
        VShape c = new VShape(shape, layout);
        Matrix4f t = new Matrix4f().translation(dx, dy, dz);
        for (int i = 0; i < frames.length; i++) {
            // The translation is premultiplied, so the offset applies in render space after each
            // frame's own transform. The rotations are unchanged.
            c.frames[i].set(t).mul(frames[i]);
            c.rots[i].set(rots[i]);
        }
        if (rider != null) {
            Matrix4f[] r = new Matrix4f[rider.length];
            // The rider matrices are new translated matrices, and setRider recomputes their
            // rotations and scales.
            for (int i = 0; i < r.length; i++) r[i] = new Matrix4f(t).mul(rider[i]);
            c.setRider(r);
        }
        // The colours array is shared with the original. cockpit, eye and cockpitBelow keep their
        // defaults in the copy.
        c.colors = colors;
        c.brake = brake;
        return c;
    }
}
