/*
 * Builds the cube swarm that morphs a rider's look into a vehicle shape and hands it to the render
 * collector. submit reads the rider's current form transition from Forms and fetches the rider's
 * SkinCubes. It recolours the live shape through paint, then fills a CubeRender.Swarm whose start
 * side is either a human pose from humanPose or a previously captured vehicle. The form object is
 * shared state: submit writes the follow offset into it once, and stores the live shape back
 * through keep so the next morph away from this vehicle has a snapshot to start from.
 */
package app.blockmap.cubeshift.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Shared pixel-cube drawing for vehicle renderers: submits the cube swarm that
 * morphs a rider's body or a previous vehicle into the live vehicle shape.
 */
final class VehicleDraw {
    private VehicleDraw() {
    }

    /**
     * Who will be painted onto the shape. {@code id} keys the form transition;
     * {@code skin == null} disables the painter.
     */
    record Rider(int id, Identifier skin, boolean slim, Armor armor) {
    }

    /**
     * Paints the live shape from the rider's skin and submits the cube swarm for
     * the current form transition. Returns that swarm, or {@code null} when there
     * is no rider skin, no matching form, or the shape and the skin use
     * different bodies.
     */
    static CubeRender.Swarm submit(PoseStack poseStack, SubmitNodeCollector collector, int light, Rider rider, VShape live, double ox, double oy, double oz, float yawDeg) {
        // Without a rider skin there is nothing to paint, so no swarm is built.
        if (rider == null || rider.skin() == null) return null;
        Forms.Form f = Forms.get(rider.id());
        // A form whose target is some other shape is not drawn here.
        if (f == null || f.to != live.shape) return null;
        double now = Forms.now();
        SkinCubes look = SkinCubes.get(rider.skin(), rider.slim(), rider.armor());
        // paint() maps the rider's cubes onto the shape's slots, which only
        // works while the layout and the rider use the same body.
        if (live.layout.body != look.body) return null;
        // Colours are written into live itself, which the swarm later references as vTo.
        paint(live, look, f.over);

        // A settled form (from == to) draws at full progress.
        boolean settled = f.from == f.to;
        CubeRender.Swarm s = new CubeRender.Swarm();
        s.look = look;
        s.from = f.from;
        s.to = f.to;
        s.flight = CubeRender.Flight.BOAT;
        // Progress is read at the time taken above; settled forms skip Forms.progress and use 1.
        s.t = settled ? 1f : Forms.progress(f, now);
        // Copies s.over.length flags, so f.over must be at least that long; later changes to
        // f.over do not reach this swarm.
        System.arraycopy(f.over, 0, s.over, 0, s.over.length);
        s.light = light;
        s.fill = ClientConfig.get().fill();
        s.vTo = live;
        if (!settled) {
            if (f.from == Forms.Shape.BODY) {
                // Morphing out of the player's body: the start side is six part transforms.
                s.human = humanPose(f, look.body, ox, oy, oz, yawDeg);
            } else if (f.from.vehicle()) {
                // The offset from the captured vehicle to the current origin is
                // fixed once, the first time it is needed.
                if (f.shot != null && Double.isNaN(f.followX)) {
                    // NaN marks the offset as not yet set. Example: a shot captured at x 10 with
                    // the origin now at 12 gives followX -2, and that offset stays for the rest of
                    // the morph even as the origin moves.
                    f.followX = f.shotX - ox;
                    f.followY = f.shotY - oy;
                    f.followZ = f.shotZ - oz;
                }
                s.vFrom = f.shot == null ? null
                        : f.shot.shifted((float) f.followX, (float) f.followY, (float) f.followZ);
                // Falls back to a finished morph into the target so nothing tries to draw from a
                // missing start shape.
                if (s.vFrom == null) { // no captured vehicle: show the target shape directly
                    s.from = f.to;
                    s.t = 1f;
                }
            }
        }

        // The lambda captures s, so the geometry drawn later uses the swarm exactly as filled
        // above.
        collector.submitCustomGeometry(poseStack, CubeDraw.renderType(), (pose, vc) -> CubeRender.swarm(vc, pose, s));
        // Remember the vehicle for the next morph-back.
        if (settled || !f.from.vehicle()) f.keep(live.shifted(0f, 0f, 0f), ox, oy, oz);
        return s;
    }

    /**
     * Writes the shape's per-cube colours: each cube takes the rider's overlay or
     * base colour (per part, as chosen by {@code over}), tinted by the layout's
     * paint and the brake state.
     */
    static void paint(VShape v, SkinCubes look, boolean[] over) {
        // look.one, look.oneBase and l.paint hold one entry per cube, indexed by the same i; over
        // is indexed by part, so it needs PARTS entries.
        VoxelBody b = look.body;
        int[] c = new int[b.count];
        ShapeLayout l = v.layout;
        for (int i = 0; i < b.count; i++) {
            int own = over[b.part[i]] ? look.one[i] : look.oneBase[i];
            c[i] = ShapeLayout.tint(own, l.paint[i], v.brake);
        }
        // The array replaces v.colors whole on every call.
        v.colors = c;
    }

    /**
     * The morphing body's transforms for the six parts: the captured pose,
     * moved by the offset from the captured position, while it is recent enough;
     * otherwise a standing pose built from the part pivots facing {@code yawDeg}.
     */
    static Matrix4f[] humanPose(Forms.Form f, VoxelBody body, double ox, double oy, double oz, float yawDeg) {
        Matrix4f[] out = new Matrix4f[VoxelBody.PARTS];
        // f.poseAt and f.start share one clock. Example: with start 100, a pose at 98 is used, but
        // a pose at 97 is not, because 97 > 97 fails.
        if (f.poseAt > f.start - 3) {
            float dx = (float) (f.hx - ox), dy = (float) (f.hy - oy), dz = (float) (f.hz - oz);
            // Each captured part transform is pre-multiplied by the move from the capture point
            // hx, hy, hz to the current origin.
            for (int p = 0; p < VoxelBody.PARTS; p++) out[p] = new Matrix4f().translation(dx, dy, dz).mul(f.pose[p]);
            return out;
        }
        // No recent pose captured: build a standing model pose.
        Matrix4f base = new Matrix4f()
                .rotateY((180f - yawDeg) * Mth.DEG_TO_RAD)
                .scale(-1f, -1f, 1f)
                .scale(0.9375f)
                .translate(0f, -1.501f, 0f);
        for (int p = 0; p < VoxelBody.PARTS; p++) {
            float px = body.pivot[p * 3], py = body.pivot[p * 3 + 1], pz = body.pivot[p * 3 + 2];
            // Pivots are in model pixels, so dividing by 16 gives blocks; each part gets its own
            // copy of base.
            out[p] = new Matrix4f(base).translate(px / 16f, py / 16f, pz / 16f);
        }
        return out;
    }
}
