/*
 * Builds six posed matrices for a rider on the bike, all derived from one base matrix that sits on
 * the chassis. The torso leans by an amount set by tuck, the head is moved to the leaned shoulder
 * point, and each arm is turned to aim at a fixed grip. Arm shoulders come from the body's pivot
 * table, so body must carry pivots for parts 1 to 3.
 */
package app.blockmap.cubeshift.client;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Rider articulation for the bike: one matrix per body part, built on
 *  the chassis matrix. */
final class RiderPose {
  private RiderPose() {}

  static Matrix4f[] bike(Matrix4f chassis, VoxelBody body, float tuck) {
    // Leaning into the bars; more tuck leans further.
    float lean = 0.42f + 0.38f * tuck;
    Matrix4f base = new Matrix4f(chassis)
        .translate(0f, 0.7625f, -0.21875f)
        .rotateY(Mth.PI)
        .scale(-1f, -1f, 1f)
        .scale(0.9375f);
    // Slots: 0 head, 1 torso, 2 and 3 arms, 4 and 5 legs.
    Matrix4f[] out = new Matrix4f[VoxelBody.PARTS];
    // Torso pivots on the pelvis and leans forward about X.
    Quaternionf torso = new Quaternionf().rotationX(lean);
    out[1] = new Matrix4f(base).rotate(torso).translate(0f, -0.75f, 0f);
    // Head rides up to the shoulders.
    Vector3f neck = torso.transform(new Vector3f(0f, -0.75f, 0f));
    out[0] = new Matrix4f(base)
        .translate(neck)
        .rotateX(0.12f - 0.10f * tuck);
    // Arms reach down to the grips, aimed from the shoulder pivot.
    float scale = 0.9375f;
    for (int arm : new int[] {2, 3}) {
      float px = body.pivot[arm * 3];
      // pivot[4] is part 1's y pivot, so py is the arm's height relative to the torso pivot.
      float py = body.pivot[arm * 3 + 1] - body.pivot[4];
      Vector3f shoulder = torso.transform(new Vector3f(px / 16f, (py - 12f) / 16f, 0f));
      float side = arm == 2 ? -1f : 1f;
      // Dividing by 16·scale cancels base's 0.9375 scale, so the grip lands at the same spot
      // whatever the pivots are.
      Vector3f grip = new Vector3f(side * 6.5f, -4.2f, -9.7f).div(16f * scale);
      // Point the arm's axis from the shoulder at the grip.
      Vector3f d = grip.sub(shoulder, new Vector3f()).normalize();
      Quaternionf aim = new Quaternionf().rotationTo(0f, 1f, 0f, d.x, d.y, d.z);
      out[arm] = new Matrix4f(base).translate(shoulder).rotate(aim);
    }
    // Legs keep the base pose.
    out[4] = new Matrix4f(base);
    out[5] = new Matrix4f(base);
    return out;
  }
}
