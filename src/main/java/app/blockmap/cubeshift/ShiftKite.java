/*
 * Flies a hang glider: simulate turns the rider's look and forward or back input into canopy
 * rotation and velocity, moves the entity, then bounces off walls or reports a crash. glide holds
 * the lift, dive and climb maths that simulate applies before thrust and drag. clientTick drives
 * only the visuals, updating bank and speedVis first because tickTail and tickWake read them. The
 * tail arrays, the wake arrays, wakeCount, tailReady and yawVisO carry state from one client tick
 * to the next.
 */
package app.blockmap.cubeshift;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A hang glider: the canopy pitches and yaws after the pilot's look,
 * glides by trading height for speed, banks into turns, trails a
 * Verlet-simulated tail rope and leaves wingtip wakes behind it.
 */
public class ShiftKite extends ShiftVehicle {
    /**
     * G is both the default gravity and the per-tick pull inside glide; MAX_SPEED caps the length
     * of the whole velocity vector.
     */
    static final double G = 0.05, THRUST = 0.02, DRAG = 0.012, MAX_SPEED = 2.4;

    /* ── crash tuning ──────────────
       a gentle tap against a wall bounces off like any vehicle; only a
       fast wall hit or a hard landing counts as a crash. */
    public static final float CRASH_SPEED = 0.85f;   // horizontal wall impact speed that counts as a crash
    public static final float CRASH_DIVE  = 1.10f;   // downward speed at touchdown that counts as a hard landing
    /**
     * Target pitch range in degrees: negative pitch is nose-up, so the kite climbs at most 40
     * degrees and dives at most 65.
     */
    static final float CLIMB = -40f, DIVE = 65f;

    /** visual bank in degrees, leaning into turns. */
    public float bank, bankO;
    /** distance moved over the last tick. */
    public float speedVis;

    /* ── tail rope: TAIL_POINTS points, TAIL_SEGMENT apart.
       Segments are Verlet-simulated: inertia, gravity and a pull along
       the direction of travel, then distance constraints between
       neighbours. */
    public static final int TAIL_POINTS = 23;
    public static final double TAIL_SEGMENT = 0.30;
    /**
     * Rope point positions, with tail[0] pinned to the root; both arrays hold nulls until the
     * first tickTail call.
     */
    public final Vec3[] tail = new Vec3[TAIL_POINTS];
    public final Vec3[] tailO = new Vec3[TAIL_POINTS];
    /**
     * While false, the next tickTail lays the rope out straight and skips simulation for that
     * tick.
     */
    private boolean tailReady;

    /* ── wingtip wake: the most recent wingtip positions, newest first,
       for the left and right tips. */
    public static final int WAKE = 18;
    /**
     * Index 0 is the newest tip position; only the first wakeCount entries are filled.
     */
    public final Vec3[] wakeL = new Vec3[WAKE];
    public final Vec3[] wakeR = new Vec3[WAKE];
    public int wakeCount;
    /**
     * Tip offsets in the kite's local frame (sideways and forward), plus the sail height above the
     * entity position.
     */
    public static final double TIP_SIDE = 1.9375, TIP_AHEAD = 0.3125, SAIL_UP = 0.35;
    /**
     * NaN means no earlier yaw, so the first clientTick sees a yaw rate of zero.
     */
    private float yawVisO = Float.NaN;

    public ShiftKite(EntityType<? extends ShiftKite> type, Level level) { super(type, level); }

    @Override public Form form() { return Form.KITE; }
    public boolean isFlyingVehicle() { return true; }
    /** The canopy does not turn the rider with it. */
    @Override protected boolean turnsRider() { return false; }
    @Override protected double eyeHeight() { return 0.35; }
    @Override protected double eyeForward() { return 0.0; }
    @Override public float cameraDistance() { return 11.0f; }
    protected double getDefaultGravity() { return G; }
    @Override protected double drawnSize() { return 4.5; }

    @Override protected void simulate(Input in) {
        LivingEntity rider = getControllingPassenger();
        if (rider == null) return;
        float yaw = getYRot();
        float pitch = getXRot();

        /* yaw follows the rider (you look where you fly); pitch eases
           toward the rider's vertical look, limited to CLIMB nose-up
           and DIVE nose-down. */
        float dyaw = Mth.wrapDegrees(rider.getYRot() - yaw);
        // Turns 30% of the gap per tick, at most 6.5 degrees: a gap of 30 degrees gives 9, clamped
        // to 6.5.
        float turn = Mth.clamp(dyaw * 0.30f, -6.5f, 6.5f);
        float want = Mth.clamp(rider.getXRot(), CLIMB, DIVE);
        // Pitch eases by 30% of the gap, capped at 4 degrees per tick: from 0 toward 65, the step
        // is 19.5, clamped to 4.
        pitch += Mth.clamp((want - pitch) * 0.30f, -4.0f, 4.0f);
        setYRot(yaw + turn);
        setXRot(pitch);
        deltaRotation = turn;

        Vec3 v = getDeltaMovement();
        Vec3 look = Vec3.directionFromRotation(pitch, getYRot());
        if (onGround()) {
            // ground friction; pushing forward hops the kite into the air
            v = v.multiply(0.82, 1.0, 0.82);
            if (in.forward()) {
                double hx = look.x, hz = look.z;
                double hl = Math.sqrt(hx * hx + hz * hz);
                if (hl > 1.0e-4) {
                    // The hop uses the horizontal heading normalised to unit length; the guard
                    // skips it when the look is nearly straight up or down.
                    v = v.add(hx / hl * 0.060, 0.090, hz / hl * 0.060);
                }
            }
        }

        // glide first, then thrust, both through the same damping
        v = glide(v, look, pitch);
        if (in.forward()) v = v.add(look.scale(THRUST));
        // backing up bleeds speed
        if (in.backward()) v = v.scale(0.96);

        // terminal airspeed
        double speed = v.length();
        // Drag grows with speed: at 1.0 the velocity keeps 98.8%, at 2.4 it keeps 97.12%; max(0)
        // stops the factor going negative.
        v = v.scale(Math.max(0.0, 1.0 - DRAG * speed));
        if (speed > MAX_SPEED) v = v.scale(MAX_SPEED / speed);
        setDeltaMovement(v);

        Vec3 before = position();
        move(MoverType.SELF, v);
        // moved is the displacement that collision allowed, compared below against the requested
        // v.
        Vec3 moved = position().subtract(before);

        // walls: a fast impact on a blocked axis crashes, a slow one bounces back
        if (horizontalCollision) {
            // An axis counts as blocked when more than 1e-4 was lost and less than half was
            // achieved: v.x 1.0 with moved.x 0.2 is blocked.
            boolean bx = Math.abs(v.x - moved.x) > 1.0e-4 && Math.abs(moved.x) < 0.5 * Math.abs(v.x);
            boolean bz = Math.abs(v.z - moved.z) > 1.0e-4 && Math.abs(moved.z) < 0.5 * Math.abs(v.z);
            double ix = bx ? v.x : 0.0, iz = bz ? v.z : 0.0;
            double impact = Math.sqrt(ix * ix + iz * iz);
            // Returning here skips both the bounce and the hard-landing check for this tick.
            if (impact >= CRASH_SPEED && crashesAllowed) { reportCrash((float) impact); return; }
            // A blocked axis reverses with 30% of its speed; the vertical speed keeps the value
            // set before the move.
            setDeltaMovement(bx ? -v.x * 0.3 : v.x, getDeltaMovement().y, bz ? -v.z * 0.3 : v.z);
        }
        // v.y is the velocity from before the move, so touching down at -1.2 counts as a hard
        // landing.
        if (verticalCollisionBelow && v.y <= -CRASH_DIVE && crashesAllowed) {
            reportCrash((float) -v.y);
        }
    }

    /**
     * Glide physics: gravity reduced by lift at shallow pitch, falling
     * speed converted into forward speed, speed converted into climb when
     * the nose is up, and horizontal motion steered toward the heading.
     */
    private static Vec3 glide(Vec3 v, Vec3 look, float pitchDegrees) {
        float pitch = pitchDegrees * Mth.DEG_TO_RAD;
        double horizontal = Math.sqrt(look.x * look.x + look.z * look.z);
        double speed = v.horizontalDistance();
        // climb is cos² of pitch: 1 when level, 0 when vertical, so gravity here ranges from
        // -0.0125 level to -0.05 vertical.
        double climb = Mth.square(Math.cos(pitch));
        v = v.add(0.0, G * (-1.0 + climb * 0.75), 0.0);
        if (v.y < 0.0 && horizontal > 0.0) {
            // Falling at v.y -0.5 while level gives dive 0.05, added both forward along the
            // heading and upward, which slows the fall to -0.45.
            double dive = v.y * -0.10 * climb;
            v = v.add(look.x * dive / horizontal, dive, look.z * dive / horizontal);
        }
        if (pitch < 0.0f && horizontal > 0.0) {
            // Nose-up only: at horizontal speed 1 and pitch -30 degrees, climbRate is 0.02, taken
            // from forward motion and returned as 0.064 upward.
            double climbRate = speed * -Mth.sin(pitch) * 0.04;
            v = v.add(-look.x * climbRate / horizontal, climbRate * 3.2, -look.z * climbRate / horizontal);
        }
        if (horizontal > 0.0) {
            // Turns 10% of the horizontal velocity toward the heading, keeping the horizontal
            // speed measured before gravity and dive.
            v = v.add((look.x / horizontal * speed - v.x) * 0.10, 0.0,
                    (look.z / horizontal * speed - v.z) * 0.10);
        }
        return v.multiply(0.99, 0.98, 0.99);
    }

    /**
     * Angle of attack by speed per tick: 0 below 0.15, then growing with
     * speed up to 22 degrees.
     */
    public static float attack(float speedTick) {
        // At 0.3 per tick this gives 12 degrees; from 0.55 upward it stays at 22.
        return speedTick > 0.15f ? Math.min(22f, speedTick * 40f) : 0f;
    }

    /** Verlet tail points: gravity and previous velocity give the rope weight,
        a pull opposite to the motion streams it backward, and four
        correction passes keep each segment at TAIL_SEGMENT length. */
    private void tickTail(Vec3 root, Vec3 look, Vec3 velocity) {
        if (!tailReady) {
            for (int i = 0; i < TAIL_POINTS; i++) {
                // The first layout is a straight line running back along look, with previous
                // positions equal so the rope starts at rest.
                tail[i] = root.subtract(look.scale(i * TAIL_SEGMENT));
                tailO[i] = tail[i];
            }
            tailReady = true;
            return;
        }
        // Positions from before this step become the previous positions for the next Verlet step.
        Vec3[] nextO = tail.clone();
        tail[0] = root;
        double speed = velocity.length();
        // Below 0.05 there is no trailing direction, so only inertia and gravity act on the rope.
        Vec3 trail = speed > 0.05 ? velocity.scale(-1.0 / speed) : null;
        // Pull strength rises with speed: 0.15 at 0.6, reaching its cap of 0.30 at 1.2 and above.
        double wind = Math.min(1.0, speed / 1.2) * 0.30;
        for (int i = 1; i < TAIL_POINTS; i++) {
            Vec3 inertia = tail[i].subtract(tailO[i]).scale(0.86);
            Vec3 next = tail[i].add(inertia).add(0.0, -0.016, 0.0);
            // Each point is drawn toward the spot one segment behind its predecessor, opposite the
            // motion.
            if (trail != null) next = next.add(tail[i - 1].add(trail.scale(TAIL_SEGMENT)).subtract(next).scale(wind));
            tail[i] = next;
        }
        for (int pass = 0; pass < 4; pass++) {
            for (int i = 1; i < TAIL_POINTS; i++) {
                Vec3 offset = tail[i].subtract(tail[i - 1]);
                double distance = offset.length();
                // Working outward from the root sets each point exactly one segment from its
                // predecessor; coincident points fall back along -look instead.
                tail[i] = distance < 1.0e-6
                        ? tail[i - 1].subtract(look.scale(TAIL_SEGMENT))
                        : tail[i - 1].add(offset.scale(TAIL_SEGMENT / distance));
            }
        }
        System.arraycopy(nextO, 0, tailO, 0, TAIL_POINTS);
    }

    @Override protected void clientTick() {
        bankO = bank;
        float yaw = getYRot();
        float dyaw = Float.isNaN(yawVisO) ? 0.0f : Mth.wrapDegrees(yaw - yawVisO);
        yawVisO = yaw;
        double dx = getX() - xo, dy = getY() - yo, dz = getZ() - zo;
        // Compares the squared distance, so 100 means a jump of 10 blocks.
        if (dx * dx + dy * dy + dz * dz > 100.0) {
            // a jump of more than 10 blocks resets the rope and the wake
            tailReady = false;
            wakeCount = 0;
            // Zeroing the delta keeps the jump out of speedVis and out of the rope velocity.
            dx = dy = dz = 0.0;
        }
        speedVis = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // bank into turns by yaw rate; on the ground the canopy levels out.
        float want = onGround() ? 0.0f : Mth.clamp(dyaw * 7.0f, -55.0f, 55.0f);
        bank += (want - bank) * 0.25f;
        // The sail is tilted by the angle of attack, and the rope root sits 2.3 back along it,
        // SAIL_UP above the entity.
        Vec3 look = Vec3.directionFromRotation(getXRot() - attack(speedVis), yaw);
        Vec3 root = position().add(0.0, SAIL_UP, 0.0).subtract(look.scale(2.3));
        tickTail(root, look, new Vec3(dx, dy, dz));

        // wake: slow or grounded flight lets the existing wake fade out
        tickWake(yaw);
    }

    private void tickWake(float yaw) {
        // Slow or grounded flight removes two wake entries per tick without changing their
        // positions.
        if (speedVis < 0.6f || onGround()) { wakeCount = Math.max(0, wakeCount - 2); return; }
        Quaternionf q = new Quaternionf()
                .rotationY(-yaw * Mth.DEG_TO_RAD)
                .rotateX((getXRot() - attack(speedVis)) * Mth.DEG_TO_RAD)
                .rotateZ(bank * Mth.DEG_TO_RAD);
        // Shifts older entries back by one; the oldest falls off the end.
        System.arraycopy(wakeL, 0, wakeL, 1, WAKE - 1);
        System.arraycopy(wakeR, 0, wakeR, 1, WAKE - 1);
        wakeL[0] = tip(q, 1.0);
        wakeR[0] = tip(q, -1.0);
        wakeCount = Math.min(WAKE, wakeCount + 1);
    }

    /**
     * s of 1 gives the left tip and -1 mirrors the same offset to the right.
     */
    private Vec3 tip(Quaternionf q, double s) {
        Vector3f v = q.transform(new Vector3f((float) (s * TIP_SIDE), 0f, (float) TIP_AHEAD));
        return position().add(v.x, SAIL_UP + v.y, v.z);
    }
}
