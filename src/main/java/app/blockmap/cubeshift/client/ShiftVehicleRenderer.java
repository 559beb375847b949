/*
 * Draws the rideable land vehicles and the kite as poses built from the rider's skin cubes. Each
 * frame, extractRenderState copies interpolated motion values into a State, along with kite tail
 * and wake points and the rider's skin, model and armour. Tail and wake points are shifted into
 * render space by subtracting the entity's interpolated position. submit then chooses the car,
 * bike or kite wiring by shape to fill a VShape's frame matrices and passes it to VehicleDraw. The
 * vehicle is drawn only when a player rides it and a shape is known, and the base submit runs in
 * every case.
 */
package app.blockmap.cubeshift.client;

import app.blockmap.cubeshift.Cubeshift;
import app.blockmap.cubeshift.Form;
import app.blockmap.cubeshift.ShiftKite;
import app.blockmap.cubeshift.ShiftLand;
import app.blockmap.cubeshift.ShiftVehicle;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The Cubeshift vehicles, drawn from the rider's voxelized skin: each vehicle
 *  is built from the rider's cubes on a 1/16 grid, placed by per-frame matrices. */
public class ShiftVehicleRenderer extends EntityRenderer<ShiftVehicle, ShiftVehicleRenderer.State> {
    /**
     * One grid unit in blocks. Every frame matrix ends with scale(PX), so layout coordinates in
     * grid units reach render space at 16 units per block.
     */
    private static final float PX = 1f / 16f;

    /**
     * Per-frame snapshot written by extractRenderState and read by submit and the wiring helpers.
     * Angles are in degrees, except spin, which goes straight to rotateX as radians.
     */
    public static class State extends EntityRenderState {
        VehicleDraw.Rider rider;
        Forms.Shape shape;
        float yaw, pitch, roll;
        /**
         * Set only for ShiftLand vehicles. tuck is clamped to 0..1.
         */
        float lift, squash, spin, steer, lean, tuck;
        boolean brake;
        /** Kite tail points in render space (world minus the interpolated position). */
        Vector3f[] tail;
        /** Past wing-tip wake points in render space, one array per side. */
        Vector3f[] wakeL, wakeR;
        /**
         * Number of valid leading entries in wakeL and wakeR. Entries beyond it are not rewritten.
         */
        int wakeCount;
        /**
         * Ticks plus the partial tick. It drives the kite's hover bob and tail wave.
         */
        float time;
        float speed;
    }

    public ShiftVehicleRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.9f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ShiftVehicle v, State s, float pt) {
        super.extractRenderState(v, s, pt);
        s.shape = Forms.shapeOf(v);
        s.yaw = v.getViewYRot(pt);
        // The brake lamps light while back or the hand-brake (jump) is held.
        s.brake = v.key(ShiftVehicle.K_BACK) || v.key(ShiftVehicle.K_JUMP);
        s.time = v.tickCount + pt;
        if (v instanceof ShiftLand land) {
            // Each visual value is lerped from its previous-tick (O) field to its current one by
            // the partial tick.
            s.pitch = Mth.lerp(pt, land.pitchVisO, land.pitchVis);
            s.roll = Mth.lerp(pt, land.rollVisO, land.rollVis);
            s.lift = Mth.lerp(pt, land.liftVisO, land.liftVis);
            s.squash = Mth.lerp(pt, land.squashO, land.squash);
            s.spin = Mth.lerp(pt, land.spinO, land.spin);
            s.steer = Mth.lerp(pt, land.steerVisO, land.steerVis);
            s.lean = Mth.lerp(pt, land.leanVisO, land.leanVis);
            // The absolute value makes reversing tuck the rider too. For example, speedVis -6 with
            // topSpeed 12 gives tuck 0.5.
            s.speed = Math.abs(land.speedVis);
            // Riding tuck grows with speed relative to top speed.
            s.tuck = Mth.clamp(s.speed / land.spec.topSpeed(), 0f, 1f);
        } else if (v instanceof ShiftKite kite) {
            // Kite pitch is the entity's view X rotation, negated, and it is not lerped from
            // stored fields.
            s.pitch = -v.getViewXRot(pt);
            s.roll = Mth.lerp(pt, kite.bankO, kite.bank);
            s.speed = kite.speedVis;
            // A null first tail point means the trail has not been filled yet. s.tail is then
            // cleared, so kite() builds no tail pieces.
            if (kite.tail[0] != null) {
                // Allocated once with TAIL_POINTS points, one more than the SEGMENTS segments that
                // kite() builds between them.
                if (s.tail == null) s.tail = new Vector3f[ShiftKite.TAIL_POINTS];
                // World tail points lerped, then converted to render space at this
                // partial tick (renderer sits at the interpolated position).
                for (int i = 0; i < ShiftKite.TAIL_POINTS; i++) {
                    Vec3 a = kite.tailO[i], b = kite.tail[i];
                    s.tail[i] = new Vector3f((float) (Mth.lerp(pt, a.x, b.x) - s.x),
                            (float) (Mth.lerp(pt, a.y, b.y) - s.y),
                            (float) (Mth.lerp(pt, a.z, b.z) - s.z));
                }
            } else s.tail = null;
            // Wake points are stored in world space; shift them to render space.
            s.wakeCount = kite.wakeCount;
            // Unlike tail points, wake points are used as stored, with no partial-tick lerp. The
            // arrays hold WAKE entries, the most wakeCount can reach.
            if (kite.wakeCount > 0) {
                if (s.wakeL == null) { s.wakeL = new Vector3f[ShiftKite.WAKE]; s.wakeR = new Vector3f[ShiftKite.WAKE]; }
                for (int i = 0; i < kite.wakeCount; i++) {
                    Vec3 a = kite.wakeL[i], b = kite.wakeR[i];
                    s.wakeL[i] = new Vector3f((float) (a.x - s.x), (float) (a.y - s.y), (float) (a.z - s.z));
                    s.wakeR[i] = new Vector3f((float) (b.x - s.x), (float) (b.y - s.y), (float) (b.z - s.z));
                }
            }
        }
        // Only a player passenger yields a rider. Otherwise rider is null, and submit then skips
        // the vehicle entirely.
        Entity rider = v.getFirstPassenger();
        if (rider instanceof AbstractClientPlayer p) {
            // The id is used later to detect the player's own first-person view. The skin path,
            // slim flag and armour together form the SkinCubes cache key.
            s.rider = new VehicleDraw.Rider(p.getId(), p.getSkin().body().texturePath(),
                    p.getSkin().model() == PlayerModelType.SLIM,
                    Armor.of(p.getItemBySlot(EquipmentSlot.HEAD), p.getItemBySlot(EquipmentSlot.CHEST),
                            p.getItemBySlot(EquipmentSlot.LEGS), p.getItemBySlot(EquipmentSlot.FEET)));
        } else s.rider = null;
    }

    /** Type-sized: kites fly, so they get no ground shadow. */
    @Override
    protected float getShadowRadius(State s) {
        // The constructor's 0.9 radius is replaced here for every state.
        if (s.entityType == Cubeshift.KITE) return 0f;
        if (s.entityType == Cubeshift.BIKE) return 0.55f;
        // Shapes other than kite, bike and minivan, such as the car, get 1.1.
        return s.entityType == Cubeshift.MINIVAN ? 1.25f : 1.1f;
    }

    /** The kite's wake and tail, and the length of land vehicles, reach outside
     *  the entity box; culling tests this box, so it is inflated to cover them. */
    @Override
    protected AABB getBoundingBoxForCulling(ShiftVehicle v, float pt) {
        // Kites pad by 24 blocks sideways and 12 vertically. Land vehicles pad by half their
        // length, so length 4 gives 2 sideways and 1 vertically. Any other vehicle pads by 2.
        double pad = v instanceof ShiftKite ? 24.0 : (v instanceof ShiftLand land ? 0.5 * land.spec.length() : 2.0);
        return super.getBoundingBoxForCulling(v, pt).inflate(pad, pad * 0.5, pad);
    }

    @Override
    public void submit(State s, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        if (s.rider != null && s.shape != null) {
            // Colours come from the cache keyed by skin, model type and armour.
            SkinCubes look = SkinCubes.get(s.rider.skin(), s.rider.slim(), s.rider.armor());
            // Any shape without wiring gives null, so nothing is drawn for it.
            VShape v = switch (s.shape) {
                case CAR, MINIVAN -> car(s, look.body);
                case BIKE -> bike(s, look.body);
                case KITE -> kite(s, look.body);
                default -> null;
            };
            if (v != null) {
                Minecraft mc = Minecraft.getInstance();
                // The cockpit view is used only in first person, and only when the local player is
                // this vehicle's rider.
                if (camera.isFirstPerson && mc.player != null && mc.player.getId() == s.rider.id()) {
                    // Own first-person view: the eye is the camera position in render space.
                    v.cockpit = true;
                    v.eye.set((float) (camera.pos.x - s.x), (float) (camera.pos.y - s.y), (float) (camera.pos.z - s.z));
                }
                // drawn may be null, and the wake needs it to compute its fade.
                CubeRender.Swarm drawn = VehicleDraw.submit(pose, nodes, s.lightCoords, s.rider, v, s.x, s.y, s.z, s.yaw);
                // The kite's wing-tip wake, drawn with the kite but never in cockpit view.
                if (drawn != null && s.shape == Forms.Shape.KITE && s.wakeCount > 0 && !v.cockpit) {
                    // When drawn.from equals drawn.to, the wake shows at full strength. Otherwise
                    // it uses t squared, so t 0.5 gives 0.25.
                    float fade = drawn.from == drawn.to ? 1f : drawn.t * drawn.t;
                    wake(s, v, pose, nodes, fade);
                }
            }
        }
        // Runs whether or not the vehicle body was drawn.
        super.submit(s, pose, nodes, camera);
    }

    /** The wing-tip wake as custom geometry: per side, the live tip point taken
     *  from the current body frame, followed by the stored past points. */
    private void wake(State s, VShape v, PoseStack pose, SubmitNodeCollector nodes, float fade) {
        // Each side gets n+1 points: index 0 is the live tip, and 1..n are the stored past points.
        int n = s.wakeCount;
        Vector3f[][] sides = new Vector3f[2][n + 1];
        for (int side = 0; side < 2; side++) {
            // The tips sit at ±SPAN grid units on X, on the cross spar and at the sail's height
            // there. The sail frame includes the PX scale, so the live point lands in render space
            // like the stored ones.
            float bx = side == 0 ? KiteLayout.SPAN : -KiteLayout.SPAN;
            Vector3f live = new Vector3f();
            v.frames[KiteLayout.SAIL].transformPosition(bx, KiteLayout.sailY(bx, KiteLayout.CROSS), KiteLayout.CROSS, live);
            sides[side][0] = live;
            Vector3f[] past = side == 0 ? s.wakeL : s.wakeR;
            for (int k = 0; k < n; k++) sides[side][k + 1] = past[k];
        }
        // The light value is copied to a local so the deferred lambda does not read the State.
        int light = s.lightCoords;
        // Both sides are drawn in one translucent custom-geometry call, using the pose captured at
        // submit time.
        nodes.submitCustomGeometry(pose, RenderTypes.entityTranslucent(CubeDraw.WHITE), (p, buf) -> {
            for (Vector3f[] ribs : sides) Wake.draw(buf, p, ribs, ShiftKite.WAKE, fade, light);
        });
    }

    /** Car wiring: body with pitch/roll/lift and suspension squash; wheels at
     *  their layout positions, spinning on the axle, front pair steering. */
    private VShape car(State s, VoxelBody body) {
        // The layout is looked up per body and per car form, so a minivan gets its own wheel
        // positions.
        CarLayout l = CarLayout.get(body, s.shape == Forms.Shape.MINIVAN ? Form.MINIVAN : Form.CAR);
        VShape v = new VShape(s.shape, l);
        v.brake = s.brake;
        // Yaw, then pitch, then roll, converted from degrees. Yaw and pitch are negated.
        Quaternionf lean = new Quaternionf().rotationY(-s.yaw * Mth.DEG_TO_RAD)
                .rotateX(-s.pitch * Mth.DEG_TO_RAD).rotateZ(s.roll * Mth.DEG_TO_RAD);
        // lift is applied in blocks before the cube scale.
        Matrix4f chassis = new Matrix4f().translation(0, s.lift, 0).rotate(lean).scale(PX);
        // Suspension squash drops the body and flattens it slightly.
        v.frames[CarLayout.BODY].set(chassis).translate(0, -s.squash * 1.8f, 0)
                .scale(1, 1 - s.squash * 0.08f, 1);
        // The body rotation excludes the squash scale, which only flattens the frame.
        v.rots[CarLayout.BODY].set(lean);
        // Steer converted from degrees to radians.
        float s0 = s.steer * Mth.DEG_TO_RAD;
        // The left wheels FL and RL sit on +X, the right wheels FR and RR on −X.
        for (int i = CarLayout.FL; i <= CarLayout.RR; i++) {
            boolean leftSide = i == CarLayout.FL || i == CarLayout.RL, front = i == CarLayout.FL || i == CarLayout.FR;
            // Steer yaw is applied before spin, so front wheels turn first and then roll about
            // their turned axle. Rear wheels get no steer.
            Quaternionf wheel = new Quaternionf().rotationY(front ? -s0 : 0).rotateX(s.spin);
            // Wheels start from the chassis rather than the squashed frame, so they stay on the
            // ground while the body sinks.
            v.frames[i].set(chassis)
                    .translate(leftSide ? l.wheelX : -l.wheelX, l.wheelR, front ? l.wheelZ : -l.wheelZ)
                    .rotate(wheel);
            // Matches the frame's rotation: body lean followed by the wheel's own rotation.
            v.rots[i].set(lean).mul(wheel);
        }
        return v;
    }

    /** Bike wiring: the body leans, the front fork carries the steer, both
     *  wheels the spin, and the riding tuck poses the rider. */
    private VShape bike(State s, VoxelBody body) {
        // The layout depends only on the rider's voxel body.
        BikeLayout l = BikeLayout.get(body);
        VShape v = new VShape(s.shape, l);
        v.brake = s.brake;
        Quaternionf lean = new Quaternionf().rotationY(-s.yaw * Mth.DEG_TO_RAD)
                .rotateX(-s.pitch * Mth.DEG_TO_RAD).rotateZ(s.lean * Mth.DEG_TO_RAD);
        // Unscaled body transform for the rider pose; the chassis adds the cube scale.
        Matrix4f blocks = new Matrix4f().translation(0, s.lift, 0).rotate(lean);
        Matrix4f chassis = new Matrix4f(blocks).scale(PX);
        v.frames[BikeLayout.BODY].set(chassis);
        v.rots[BikeLayout.BODY].set(lean);
        // Wheels are attached to the body, so they carry the same lean.
        Quaternionf front = new Quaternionf().rotationY(-s.steer * Mth.DEG_TO_RAD);
        // The fork sits at +wheelZ, yawed by steer. It must be set before the front wheel, which
        // copies it.
        v.frames[BikeLayout.FORK].set(chassis).translate(0, 0, l.wheelZ).rotate(front);
        v.rots[BikeLayout.FORK].set(lean).mul(front);              // steering yaws about the model up
        Quaternionf sf = new Quaternionf().rotationX(s.spin);  // spins about the axle
        // The front wheel hangs from the fork and is raised by wheelR, so it inherits both steer
        // and lean.
        v.frames[BikeLayout.FRONT].set(v.frames[BikeLayout.FORK]).translate(0, l.wheelR, 0).rotate(sf);
        v.rots[BikeLayout.FRONT].set(v.rots[BikeLayout.FORK]).mul(sf);
        // The rear wheel sits at −wheelZ on the chassis and gets spin only.
        v.frames[BikeLayout.REAR].set(chassis).translate(0, l.wheelR, -l.wheelZ).rotate(sf);
        v.rots[BikeLayout.REAR].set(lean).mul(sf);
        // RiderPose receives the unscaled transform, together with the body and the tuck amount.
        v.setRider(RiderPose.bike(blocks, body, s.tuck));
        return v;
    }

    /**
     * Kite wiring: a pitched, banked and bobbing sail frame, then SEGMENTS ribbon pieces in the
     * tail frames that follow the stored tail points.
     */
    private VShape kite(State s, VoxelBody body) {
        KiteLayout l = KiteLayout.get(body);
        VShape v = new VShape(s.shape, l);
        // Extra nose-up pitch depending on speed.
        float attack = ShiftKite.attack(s.speed);
        Quaternionf lean = new Quaternionf().rotationY(-s.yaw * Mth.DEG_TO_RAD)
                .rotateX(-(s.pitch + attack) * Mth.DEG_TO_RAD).rotateZ(s.roll * Mth.DEG_TO_RAD);
        // Gentle hover bob.
        float bob = 0.04f * Mth.sin(s.time * 0.21f);
        // Raised 0.35 blocks, with a bob of ±0.04 blocks.
        v.frames[KiteLayout.SAIL].translation(0, 0.35f + bob, 0).rotate(lean).scale(PX);
        v.rots[KiteLayout.SAIL].set(lean);

        // The tail starts at its root on the sail and follows the stored trail
        // points (render space, computed in extractRenderState).
        Vector3f root = new Vector3f();
        // The tail root lies at the back of the sail and is transformed into render space.
        v.frames[KiteLayout.SAIL].transformPosition(0, KiteLayout.sailY(0, KiteLayout.BACK), KiteLayout.BACK, root);
        Vector3f[] pts = s.tail;
        // Without tail points only the body frame is filled.
        if (pts == null) return v;
        // Replaces the first trail point so the ribbon stays attached to the current sail
        // position.
        pts[0] = root;
        // Segment i joins pts[i] and pts[i+1] and fills frame TAIL+i.
        for (int i = 0; i < KiteLayout.SEGMENTS; i++) {
            Vector3f a = pts[i], b = pts[i + 1];
            Vector3f mid = new Vector3f(a).add(b).mul(0.5f);
            Vector3f tan = new Vector3f(a).sub(b);
            // Coincident points would give a zero tangent, so +Z is used instead.
            if (tan.lengthSquared() < 1e-8f) tan.set(0, 0, 1);
            tan.normalize();
            Vector3f side = new Vector3f(0, 1, 0).cross(tan);     // ribbon width axis
            // A vertical tangent makes the cross product with up vanish, so the width axis falls
            // back to +X.
            if (side.lengthSquared() < 1e-6f) side.set(1, 0, 0);
            side.normalize();
            // Sideways wave, growing towards the tail's end.
            float t = (i + 1f) / KiteLayout.SEGMENTS;
            // t runs from 1/22 to 1, so the wave reaches 0.12 blocks only at the last piece. Each
            // piece lags the previous one by 0.45 radians of phase.
            float drift = Mth.sin(s.time * 0.5f - i * 0.45f) * 0.12f * t;
            mid.add(side.x * drift, side.y * drift, side.z * drift);
            // Each piece is oriented with local +Z along the segment and local X
            // along the ribbon width.
            Vector3f cross = new Vector3f(tan).cross(side).normalize();
            // The columns side, cross and tan become local X, Y and Z.
            Quaternionf seg = new Matrix3f(side, cross, tan).getNormalizedRotation(new Quaternionf());
            // Each piece is centred on its drifted midpoint and scaled to grid units.
            v.frames[KiteLayout.TAIL + i].translation(mid).rotate(seg).scale(PX);
            v.rots[KiteLayout.TAIL + i].set(seg);
        }
        return v;
    }
}
