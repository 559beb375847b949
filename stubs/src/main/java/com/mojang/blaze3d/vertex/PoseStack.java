// Stand-in for Blaze3D's PoseStack: a stack of model transforms with their normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void translate(Vector3f v) { translate(v.x, v.y, v.z); }

    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        // The normal matrix is recomputed from the pose, so a uniform scale by s scales normals by
        // 1/s; Minecraft's PoseStack only flips their signs in that case.
        p.updateNormal();
    }

    public void mulPose(Quaternionfc q) {
        Pose p = last();
        p.pose.rotate(q);
        p.updateNormal();
    }

    public void mulPose(Matrix4f m) {
        Pose p = last();
        p.pose.mul(m);
        p.updateNormal();
    }

    public void pushPose() { stack.push(last().copy()); }

    public void popPose() { stack.pop(); }

    public Pose last() { return stack.peek(); }

    public boolean isEmpty() { return stack.size() == 1; }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
        public Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }

        public void set(Pose other) {
            pose.set(other.pose);
            normal.set(other.normal);
        }

        void updateNormal() { pose.normal(normal); }
    }
}
