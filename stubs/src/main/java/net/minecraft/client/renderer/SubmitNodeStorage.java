// Stand-in for Minecraft's SubmitNodeStorage: collects one frame's submissions as printable records, with their quads.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Vertices are computed at submission and recorded, where Minecraft stores submissions for later
 * drawing.
 */
public class SubmitNodeStorage implements SubmitNodeCollector {
    /** One submission: who, what, and the quads' vertices (x y z argb, four a quad). */
    public record Node(String owner, String what, List<Vertex> vertices) {
        public int quads() { return vertices.size() / 4; }

        public String describe() {
            if (vertices.isEmpty()) return "[render] " + owner + " " + what;
            float[] lo = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}, hi = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (Vertex v : vertices) {
                float[] p = {v.x, v.y, v.z};
                for (int a = 0; a < 3; a++) {
                    lo[a] = Math.min(lo[a], p[a]);
                    hi[a] = Math.max(hi[a], p[a]);
                }
            }
            return String.format(Locale.ROOT, "[render] %s %s: %d quads, from %.2f %.2f %.2f to %.2f %.2f %.2f",
                    owner, what, quads(), lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]);
        }
    }

    private final List<Node> nodes = new ArrayList<>();
    /** Whose submissions follow. */
    private String owner = "?";

    public void setOwner(String owner) { this.owner = owner; }
    public List<Node> nodes() { return nodes; }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        Recorder r = new Recorder();
        renderer.render(poseStack.last().copy(), r);
        nodes.add(new Node(owner, renderType.toString(), r.vertices));
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int light,
                                int overlay, int tint) {
        Recorder r = new Recorder();
        model.root().visit(poseStack, (pose, cube) -> r.cube(pose, cube, tint));
        nodes.add(new Node(owner, "model " + model.getClass().getSimpleName() + " " + renderType, r.vertices));
    }

    @Override
    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay) {
        Recorder r = new Recorder();
        part.visit(poseStack, (pose, cube) -> r.cube(pose, cube, -1));
        nodes.add(new Node(owner, "model part " + renderType, r.vertices));
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemStack stack, int light) {
        // Items, moving blocks, name tags and shadows are recorded as text with no vertices,
        // unlike Minecraft, which draws geometry for each.
        nodes.add(new Node(owner, "item " + BuiltInRegistries.ITEM.getKey(stack.getItem()), List.of()));
    }

    @Override
    public void submitMovingBlock(PoseStack poseStack, MovingBlockRenderState block, int outlineColor) {
        Vector3f at = poseStack.last().pose().transformPosition(0, 0, 0, new Vector3f());
        nodes.add(new Node(owner, String.format(Locale.ROOT, "moving block %s at %.2f %.2f %.2f",
                BuiltInRegistries.BLOCK.getKey(block.blockState.getBlock()), at.x, at.y, at.z), List.of()));
    }

    @Override
    public void submitNameTag(PoseStack poseStack, Vec3 at, Component name) {
        nodes.add(new Node(owner, "name tag \"" + name.getString() + "\"", List.of()));
    }

    @Override
    public void submitShadow(PoseStack poseStack, float radius) {
        nodes.add(new Node(owner, String.format(Locale.ROOT, "shadow %.2f", radius), List.of()));
    }

    /** A recorded vertex: camera-relative position, colour (white unless set) and packed light. */
    public static final class Vertex {
        public final float x, y, z;
        public int argb = -1;
        public int light;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override public String toString() { return String.format(Locale.ROOT, "%.4f %.4f %.4f %08X", x, y, z, argb); }
    }

    /** A vertex consumer that keeps every vertex's position, colour and light. */
    private static final class Recorder implements VertexConsumer {
        final List<Vertex> vertices = new ArrayList<>();
        private Vertex last;

        void cube(PoseStack.Pose pose, ModelPart.Cube cube, int tint) {
            for (ModelPart.Polygon p : cube.polygons) {
                for (ModelPart.Vertex v : p.vertices()) addVertex(pose, v.x() / 16.0F, v.y() / 16.0F, v.z() / 16.0F).setColor(tint);
            }
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            last = new Vertex(x, y, z);
            vertices.add(last);
            return this;
        }

        @Override public VertexConsumer setColor(int argb) { last.argb = argb; return this; }
        /**
         * UVs, overlay and normals are dropped.
         */
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setOverlay(int overlay) { return this; }
        @Override public VertexConsumer setLight(int light) { last.light = light; return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }
}
