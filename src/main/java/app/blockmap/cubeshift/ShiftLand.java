/*
 * Simulates one ground vehicle per tick from key input, tuned only by the numbers in spec.
 * simulate smooths steering, probes ground heights along the body and fits a slope to them, then
 * decides whether the body is riding the ground. On the ground it integrates a scalar forward
 * speed and a sideways slide, turns the heading, and builds a ground-plane velocity (along) that
 * later ticks reuse; in the air it applies gravity and drag. It then checks for a head-on face,
 * moves, and turns blocked motion into a bounce or a crash through hit. clientTick separately
 * derives wheel, body and particle effects from the observed position change.
 */
package app.blockmap.cubeshift;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Driving on land — one class for every ground vehicle; a {@link Form} only picks the numbers in
 * its {@link LandSpec}, so the whole family drives alike but weighs and turns differently.
 *
 * <p>No wheels are simulated: each tick the body probes the ground along its length, learns the
 * local slope gradually, and converts drive/steer/brake/drag into motion. The hand-brake changes
 * grip, scrubs lateral speed differently and swings the nose round.
 */
public class ShiftLand extends ShiftVehicle {

    /** Impact speed at which driving into a wall becomes a crash rather than a bump. */
    public static final float CRASH_SPEED = 1.5F;
    /** Yaw-rate cap while the hand-brake holds (rad/tick). */
    static final double DRIFT_RATE = 0.085;
    /** Share of the scrubbed lateral speed a power slide turns into forward speed. */
    static final double POWER_SLIDE = 0.55;
    /**
     * Read once when the class loads from a JVM system property; when set, every simulate tick
     * logs its full state.
     */
    private static final boolean DEBUG = Boolean.getBoolean("cubeshift.debug");
    /** Wall hits bounce: the speed into the wall is reflected scaled by this. */
    private static final float BOUNCE = 0.35F;

    /**
     * Both fields are fixed at construction; spec is built from form, so every tuning value read
     * below comes from the form.
     */
    public final Form form;
    public final LandSpec spec;

    /** Steering input smoothed toward the held key (+1 right). */
    private float steer;
    /** Smoothed longitudinal ground slope under us, radians (+ = nose up). */
    private float slope;
    /** Riding the ground each tick; false while airborne. */
    private boolean grounded;
    /**
     * Consecutive airborne ticks, reset to 0 on every grounded tick.
     */
    private int airTicks;
    /**
     * Signed speed along the heading, measured along the slope (+ forward), in blocks per tick;
     * kept across ticks and re-derived from the world velocity on landing.
     */
    private double speed;
    /** Signed speed toward the vehicle's right (+): lateral slide, bled by grip. */
    private double side;
    /** Ground-plane velocity carried up/down slopes. */
    private Vec3 along;

    // client-only presentation values
    public float spin, spinO;
    /**
     * Each xO copy holds the previous client tick's value; clientTick copies them before
     * recomputing.
     */
    public float steerVis, steerVisO;
    public float pitchVis, pitchVisO;
    public float rollVis, rollVisO;
    public float liftVis, liftVisO;
    public float leanVis, leanVisO;
    public float squash, squashO;
    /**
     * Forward displacement over the last client tick, blocks per tick; negative when rolling
     * backwards.
     */
    public float speedVis;
    public boolean airVis, driftVis;
    /**
     * NaN marks "no yaw seen yet", so the first client tick reports a yaw rate of 0 rather than a
     * jump.
     */
    private float yawVisO = Float.NaN;
    /**
     * Consecutive client ticks judged airborne; used to debounce the flight flag and to size the
     * landing squash.
     */
    private int airVisTicks;

    public ShiftLand(EntityType<? extends ShiftLand> type, Level level, Form form) {
        super(type, level);
        this.form = form;
        this.spec = LandSpec.of(form);
    }

    @Override
    public Form form() {
        return form;
    }

    @Override
    protected double eyeHeight() {
        return spec.eye();
    }

    @Override
    protected double eyeForward() {
        return spec.seatZ();
    }

    @Override
    public float cameraDistance() {
        return spec.camera();
    }

    public float maxUpStep() {
        return spec.stepUp();
    }

    /** Stock entity gravity. */
    protected double getDefaultGravity() {
        // simulate applies GRAVITY itself in flight and along slopes, so this value alone does
        // not change the driving.
        return GRAVITY;
    }

    @Override
    protected double drawnSize() {
        return spec.length();
    }

    @Override
    protected void simulate(Input in) {
        final LandSpec sp = spec;
        // Gives -1, 0 or +1; holding both keys cancels to 0.
        float steerIn = (in.right() ? 1 : 0) - (in.left() ? 1 : 0);
        // Steering is weighted: the wheel turns in slower than it returns to centre.
        float rate = steerIn != 0 && Math.signum(steerIn) == Math.signum(steer) ? 0.18F : 0.3F;
        // Example, holding right from centre: signum(0) differs from +1, so the first step uses
        // 0.3; after that the signs match and steer climbs 0.48, 0.66, 0.84, 1.0.
        steer += Mth.clamp(steerIn - steer, -rate, rate);
        boolean hand = in.jump();
        boolean turbo = in.sprint() && in.forward() && !in.backward();
        // Both or neither of forward/back gives 0; only forward gives +1.
        int throttle = (in.forward() == in.backward()) ? 0 : (in.forward() ? 1 : -1);
        Vec3 v = getDeltaMovement();
        float yaw = getYRot();
        double fx = forwardX(yaw), fz = forwardZ(yaw);
        double rx = -fz, rz = fx; // the vehicle's right, in the ground plane

        // Sample the ground under a few spots along the body; the slope is the fit through them.
        final double halfL = Math.max(1.2, Math.max(sp.wheelbase() * 0.5, sp.length() * 0.42));
        final double base = getY();
        final double reach = Math.abs(speed) * 2.2; // look further at speed so drops are known early
        // Probes start above the highest step the body could take and reach down far enough to see
        // a drop; at speed 1.0, reach adds 2.2 blocks of depth.
        final double top = base + sp.stepUp() + 0.6, depth = sp.stepUp() + 2.6 + reach;
        // lowGap ends as the smallest base-minus-ground gap over all found samples, negative when
        // ground sits above the base.
        double sx = 0, sy = 0, sxx = 0, sxy = 0, lowGap = Double.POSITIVE_INFINITY;
        int n = 0;
        for (int k = -2; k <= 2; k++) {
            double d = halfL * k / 2.0;
            double h = groundAt(getX() + fx * d, getZ() + fz * d, top, depth);
            if (Double.isNaN(h) || Double.isInfinite(h)) continue;
            lowGap = Math.min(lowGap, base - h);
            // A sample rising past stepUp plus 1.5 per block of distance still counts toward
            // lowGap but stays out of the fit; with stepUp 1, the nose sample at 1.68 may rise up
            // to 3.52.
            if (h - base > sp.stepUp() + Math.abs(d) * 1.5) continue; // a wall, not part of a slope
            // Least-squares sums for height against distance along the body.
            sx += d; sy += h; sxx += d * d; sxy += d * h; n++;
        }
        // How far we may float over ground and still call it riding (grows with speed downhill).
        double snap = 0.3 + Math.abs(speed) * Math.max(0, -Math.sin(slope)) * 1.4;
        // Riding counts if the engine reports ground, or ground lies within 0.15 while already
        // grounded or not rising fast, or the vehicle was grounded and the gap is within snap.
        boolean touching = onGround() || (n >= 1 && lowGap <= 0.15 && (grounded || v.y <= 0.15))
                || (grounded && n >= 1 && lowGap <= snap);
        // With fewer than 3 usable samples the previous slope is kept unchanged.
        if (n >= 3) {
            double den = n * sxx - sx * sx;
            // Fitted rise per block turned into an angle; den near 0 falls back to flat, and the
            // clamp keeps it within ±1.2 rad.
            float target = den > 1e-6 ? (float) Math.atan((n * sxy - sx * sy) / den) : 0;
            target = Mth.clamp(target, -1.2F, 1.2F);
            slope += (target - slope) * (touching ? 0.55F : 0.2F);
        }

        if (touching) {
            // Carry the airborne motion across the boundary so landing on a ramp feeds the slope.
            double cs = Math.cos(slope), sn = Math.sin(slope);
            if (!grounded) {
                // Only on the landing tick: the world velocity is projected onto the slope-aligned
                // forward axis and the right axis, so speed reflects the flight instead of the
                // pre-jump value.
                speed = v.x * fx * cs + v.z * fz * cs + v.y * sn;
                side = v.x * rx + v.z * rz;
            }
            grounded = true;
            airTicks = 0;
            // s is a working copy; the result is written back to speed only after the turn.
            double s = speed;
            double topSpeed = turbo ? sp.turbo() : sp.topSpeed();
            double accel = turbo ? sp.turboAccel() : sp.accel();
            if (throttle > 0) {
                // Example: topSpeed 1, accel 0.04, s 0.5 adds 0.04 × (1 - 0.25) = 0.03; at or
                // above topSpeed nothing is added, so drag alone brings down an over-speed after
                // turbo ends.
                if (s < -0.02) s = Math.min(0, s + sp.brake()); // crisp braking off the opposite throttle
                else if (s < topSpeed) s = Math.min(topSpeed, s + accel * (1 - Math.pow(Math.max(0, s) / topSpeed, 2))); // strong at low speed, fading near top
            } else if (throttle < 0) {
                // Reverse acceleration fades linearly to 0 at -reverse; with reverse 0.3, at s =
                // -0.15 it is half strength.
                if (s > 0.02) s = Math.max(0, s - sp.brake());
                else if (s > -sp.reverse()) s = Math.max(-sp.reverse(), s - accel * 0.6 * (1 + s / sp.reverse()));
            }
            // Loses 1.5% of speed per tick while held.
            if (hand) s *= 0.985; // a handbraked wheel grovels instead of rolling
            // Engine braking removes up to 0.012 per tick and never flips the sign.
            if (throttle == 0) s -= Math.signum(s) * Math.min(Math.abs(s), 0.012); // let go, let the motor brake
            // Nose up (positive slope) slows forward motion; nose down speeds it.
            s -= GRAVITY * sn;   // gravity along the slope
            // Quadratic drag, opposing the sign of s.
            s -= sp.drag() * s * Math.abs(s);
            // Within the roll band a coasting car stops dead, but with throttle held s is left as
            // is, so the motor can start from rest.
            if (Math.abs(s) <= sp.roll()) s = (throttle == 0) ? 0 : s; // rolling resistance stops a coasting car
            else s -= Math.signum(s) * sp.roll();

            // Slippery blocks (ice) cut grip and let the tail slide.
            float slip = Mth.clamp((frictionBelow() - 0.6F) / 0.39F, 0, 1);
            // Example: grip 0.3 on ground with slip 1 keeps 0.3 × 0.15 = 0.045.
            float grip = (hand ? sp.driftGrip() : sp.grip()) * (1 - 0.85F * slip);
            // Steering lock eases from its low-speed to its high-speed value as speed builds.
            float lock = Mth.lerp(Mth.clamp((float) Math.abs(s) / sp.topSpeed(), 0, 1), sp.steerLow(), sp.steerHigh());
            // Bicycle-style turn rate: speed over wheelbase times tan of the wheel angle. Example:
            // s 0.5, wheelbase 2.5, full steer with lock 30° gives 0.2 × 0.577 ≈ 0.115 rad/tick.
            double yawRate = (s / sp.wheelbase()) * Math.tan(steer * lock * Mth.DEG_TO_RAD);
            // Tyres have limits: only the hand-brake lets the nose exceed them (that is a drift); a
            // planted car past the limit just understeers wide.
            if (!hand) {
                // Caps yawRate × speed at corner; the 0.05 floor keeps the division finite at
                // rest. Example: corner 0.04 at s 0.5 allows 0.08 rad/tick.
                double most = sp.corner() / Math.max(0.05, Math.abs(s));
                yawRate = Mth.clamp(yawRate, -most, most);
            }
            // With the hand-brake at speed the nose swings harder.
            if (hand && Math.abs(s) > 0.3) yawRate *= 1.4;
            // While the hand-brake holds there is a ceiling to how fast the nose may swing.
            if (hand) yawRate = Mth.clamp(yawRate, -DRIFT_RATE, DRIFT_RATE);
            yawRate *= 1 - 0.6F * slip;                // slippery ground washes out of a turn
            // yawRate is in radians; setYRot takes degrees.
            float turn = (float) Math.toDegrees(yawRate);
            setYRot(yaw + turn);
            deltaRotation = turn;

            // Rebase the sideways speed to the new heading, then let the tyres bleed it.
            double sideOld = side;
            // Rotates the old (forward, side) pair into the new heading so the world direction of
            // travel is kept. Example: s 1, side 0, yawRate 0.1 gives side ≈ -0.0998 and s ≈
            // 0.995.
            side = sideOld * Math.cos(yawRate) - s * Math.sin(yawRate);
            s = s * Math.cos(yawRate) + sideOld * Math.sin(yawRate);
            // Grip is the share of sideways speed removed each tick.
            double scrub = side * grip;
            side -= scrub;
            // A power slide (hand-brake plus throttle) turns part of the scrubbed slide into forward speed.
            if (hand && throttle > 0 && s > 0.1) s += Math.abs(scrub) * POWER_SLIDE;

            speed = s;
            // Re-derive the ground-plane vectors for the rotated heading.
            float ny = getYRot();
            // The heading changed above; without this the motion would still point along the
            // pre-turn heading.
            fx = forwardX(ny); fz = forwardZ(ny); rx = -fz; rz = fx;
            // Forward speed is split by the slope into horizontal (× cos) and vertical (× sin)
            // parts; the slide stays horizontal.
            double hx = fx * cs * s + rx * side;
            double hz = fz * cs * s + rz * side;
            // Kept across ticks: used as the launch velocity when leaving the ground and as the
            // stored velocity at the end of a grounded tick.
            along = new Vec3(hx, sn * s, hz);
            // Find the ground where this tick's motion ends, probing only as high as we could climb.
            double horiz = Math.sqrt(hx * hx + hz * hz);
            // The probe may start higher the further we travel this tick: stepUp plus 1.9 per
            // block of horizontal motion.
            double probeTop = base + sp.stepUp() + horiz * 1.9 + 0.6;
            // need is the height change to the highest ground under the footprint where this tick
            // ends; NaN when nothing is found.
            double need = groundUnder(getX() + hx, getZ() + hz, fx, fz,
                    probeTop, (probeTop - base) + horiz * 1.8 + 1.0) - base;
            // Example: snap 0.3, horiz 0.5 on flat ground means a fall of more than 0.7 counts as
            // the ground dropping away.
            if (Double.isNaN(need) || need < -(snap + horiz * Math.max(0, -Math.tan(slope)) + 0.4)) {
                // The ground drops away: keep the launch line.
                v = new Vec3(hx, sn * s, hz);
            } else if (need > sp.stepUp() + horiz * 1.9) {
                v = new Vec3(hx, sn * s, hz); // head-on into a face too steep to climb: keep the line
            } else {
                // Otherwise the vertical step is exactly need, so the body lands on the ground
                // height at the end point.
                v = new Vec3(hx, need, hz);
            }
        } else {
            // Airborne: the body keeps going where it was pointed.
            if (grounded && along != null) v = along;
            grounded = false;
            airTicks++;
            // Gravity is applied before vertical damping: vy becomes (vy - GRAVITY) × 0.985.
            v = new Vec3(v.x * 0.995, (v.y - GRAVITY) * 0.985, v.z * 0.995);
            // no authority in the air, but a little yaw so you line up the landing
            float turn = steerIn * 1.5F;
            setYRot(yaw + turn);
            deltaRotation = turn;
            // The slope eases toward the flight path angle.
            double h = Math.sqrt(v.x * v.x + v.z * v.z);
            if (h > 0.05) {
                // The flight angle is negated when travelling backwards along the nose, matching
                // the slope sign convention.
                float flight = (float) Math.atan2(v.y, h) * ((v.x * fx + v.z * fz) >= 0 ? 1 : -1);
                // Eases 6% per tick toward the clamped angle.
                slope += (Mth.clamp(flight, -0.9F, 0.9F) - slope) * 0.06F;
            }
        }

        // Head-on crash: on the ground, hitting a face ahead that is too high to climb.
        double fwd = v.x * fx + v.z * fz;
        if (grounded && fwd > 0.05 && noseBlocked(fx, fz, fwd)) {
            // On a crash hit returns true and the method exits before moving, so nothing further
            // is applied this tick.
            speed = -speed * BOUNCE;
            if (hit(fwd)) return;
            // Removes 1.35 × fwd along the heading so the forward part becomes -0.35 × fwd;
            // example fwd 0.4 leaves -0.14.
            v = v.subtract(fx * fwd * (1.0 + BOUNCE), 0, fz * fwd * (1.0 + BOUNCE));
        }

        // Keep it on the terrain; a little downforce glues it through crests, and the small float
        // lets ordinary move() collision handle corners/ceilings.
        Vec3 step = grounded && v.y <= 0 ? v.add(0, -0.04, 0) : (grounded ? v.add(0, 0.001, 0) : v);
        // Grounded and descending adds 0.04 downward; grounded and rising adds 0.001; airborne
        // motion is used unchanged.
        setDeltaMovement(step);
        Vec3 before = position();
        boolean wall;
        // Splitting the move means wall is judged from horizontal motion alone, so stepping down
        // onto a ledge does not read as a wall.
        if (grounded && step.y < 0) {
            // Going down, the move is split: the full sideways motion first, then straight down.
            move(MoverType.SELF, new Vec3(step.x, 0, step.z));
            wall = horizontalCollision;
            move(MoverType.SELF, new Vec3(0, step.y, 0));
        } else {
            move(MoverType.SELF, step);
            wall = horizontalCollision;
        }
        // The actual displacement; comparing it with step shows which axes were blocked.
        Vec3 moved = position().subtract(before);
        // Logs state, intended step, actual motion and the wall flag in a locale-independent
        // format.
        if (DEBUG) {
            Cubeshift.LOG.info(String.format(Locale.ROOT,
                    "[drive] t%d pos %.2f %.2f %.2f speed %.3f side %.3f slope %.1f grounded %s step %.2f %.2f %.2f moved %.2f %.2f %.2f wall %s",
                    tickCount, getX(), getY(), getZ(), speed, side, Math.toDegrees(slope), grounded,
                    step.x, step.y, step.z, moved.x, moved.y, moved.z, wall));
        }
        if (wall && !crashed) {
            // We rammed a wall: turn the LOST motion into a bounce. Classify per axis — against a
            // wall only one axis may be blocked.
            boolean bx = Math.abs(step.x - moved.x) > 1e-4 && Math.abs(moved.x) < 0.5 * Math.abs(step.x);
            boolean bz = Math.abs(step.z - moved.z) > 1e-4 && Math.abs(moved.z) < 0.5 * Math.abs(step.z);
            double ix = bx ? step.x : 0, iz = bz ? step.z : 0;
            double impact = Math.sqrt(ix * ix + iz * iz);
            // Impacts of 0.03 or less bring no bounce and no sound.
            if (impact > 0.03) {
                if (grounded) {
                    // Subtracting 1.35 × the component into the wall leaves -0.35 of it, the same
                    // bounce as the velocity below.
                    double lost = ix * fx + iz * fz; // component advancing into the wall
                    speed -= lost * (1.0 + BOUNCE);
                    side -= (ix * rx + iz * rz) * (1.0 + BOUNCE);
                }
                // Only blocked axes are reflected; the free axis keeps its velocity, so glancing
                // hits slide along the wall.
                v = new Vec3(bx ? -step.x * BOUNCE : v.x, v.y, bz ? -step.z * BOUNCE : v.z);
                if (hit(impact)) return; // crashed
            }
        }
        if (grounded && along != null && !wall) {
            // After climbing, carry the rise actually made (capped by speed) in the ground motion.
            double h = Math.sqrt(moved.x * moved.x + moved.z * moved.z);
            double a = Math.sqrt(along.x * along.x + along.z * along.z);
            // Example: rose 0.5 over 0.5 horizontal while along's horizontal length is 0.5 gives
            // 0.5, but a speed of 0.3 caps it at 0.3.
            if (h > 0.05 && moved.y > 0) along = new Vec3(along.x, Math.min(moved.y * a / h, Math.abs(speed)), along.z);
        }
        // Grounded ticks store along, without the downforce or snap height; otherwise v is stored
        // with vertical motion zeroed after landing on something below.
        setDeltaMovement(grounded && along != null ? along : new Vec3(v.x, verticalCollisionBelow ? 0 : v.y, v.z));
    }

    /** The highest ground sample under the body's footprint, so the body rides over steps. */
    private double groundUnder(double x, double z, double fx, double fz, double top, double depth) {
        // Samples nine points, the centre plus corners and edge midpoints of a square aligned with
        // world X/Z with half-size just under half the width; returns the highest found height, or
        // NaN only when all nine find nothing.
        double e = spec.width() * 0.5 - 0.001;
        double best = Double.NaN;
        for (double[] q : new double[][] {{0, 0}, {e, e}, {e, -e}, {-e, e}, {-e, -e}, {e, 0}, {-e, 0}, {0, e}, {0, -e}}) {
            double h = groundAt(x + q[0], z + q[1], top, depth);
            if (!Double.isNaN(h) && (Double.isNaN(best) || h > best)) best = h;
        }
        return best;
    }

    /**
     * Whether ground just ahead of the nose rises higher than the body may climb at that distance.
     */
    private boolean noseBlocked(double fx, double fz, double fwd) {
        final LandSpec sp = spec;
        // Not checked at high forward speed, nor for a blunt body whose nose does not reach past its sides.
        boolean blunt = sp.length() * 0.5 <= sp.width() * 0.5 + 0.05;
        if (fwd > 1.2 || blunt) return false;
        // The point checked is the nose plus this tick's forward travel.
        double d = sp.length() * 0.5 + fwd;
        // The allowed rise grows with the distance ahead.
        double allowed = sp.stepUp() + d * 1.2;
        double base = getY();
        double rx = -fz, rz = fx;
        for (int side = -1; side <= 1; side++) {
            double off = side * sp.width() * 0.4; // centre plus one sample to either hand
            double x = getX() + fx * d + rx * off, z = getZ() + fz * d + rz * off;
            // The probe starts 0.3 above the allowed rise and reaches 0.1 below the base.
            double g = groundAt(x, z, base + allowed + 0.3, allowed + 0.4);
            if (!Double.isNaN(g) && g - base > allowed) return true;
        }
        return false;
    }

    /**
     * A hard enough hit stops being a bump and is reported as a crash; a lighter one plays a bump
     * sound on the client. Returns true when the vehicle crashed.
     */
    private boolean hit(double speed) {
        // A crash only happens when crashesAllowed is set; otherwise even hard hits fall through
        // to the bump sound.
        if (speed >= CRASH_SPEED && crashesAllowed) {
            reportCrash((float) speed);
            return true;
        }
        if (speed > 0.25 && level().isClientSide()) {
            // Example: an impact of 0.5 plays at volume 0.45; pitch is random between 0.8 and 1.1.
            float vol = (float) Math.min(1, speed * 0.9);
            level().playLocalSound(getX(), getY() + 0.5, getZ(), Cubeshift.BUMP_SOUND,
                getSoundSource(), vol, 0.8F + random.nextFloat() * 0.3F, false);
        }
        return false;
    }

    /** Smoothing, wheel spin and ground-following suspension for the renderer. */
    @Override
    protected void clientTick() {
        final LandSpec sp = spec;
        // Copy last tick's values before any are recomputed, so each O field is one tick behind.
        spinO = spin;
        steerVisO = steerVis;
        pitchVisO = pitchVis;
        rollVisO = rollVis;
        liftVisO = liftVis;
        leanVisO = leanVis;
        squashO = squash;

        float yaw = getYRot();
        double fx = forwardX(yaw), fz = forwardZ(yaw);
        double rx = -fz, rz = fx;
        double dx = getX() - xo, dy = getY() - yo, dz = getZ() - zo;
        // Moving more than 8 blocks in a tick is treated as a teleport and shows no motion.
        if (dx * dx + dy * dy + dz * dz > 64.0) { dx = dy = dz = 0; } // teleport: clean wheels
        speedVis = (float) (dx * fx + dz * fz);
        // Yaw rate between our client ticks.
        float yawRate = Float.isNaN(yawVisO) ? 0 : Mth.wrapDegrees(yaw - yawVisO);
        yawVisO = yaw;

        // Sample the ground under the four wheel corners for pitch, roll and body height.
        double base = getY();
        double top = base + sp.stepUp() + 0.6, depth = sp.stepUp() + 3.0;
        // Wheel corners sit half a wheelbase ahead or behind and half a track to either side.
        double hw = sp.wheelbase() * 0.5, ht = sp.track() * 0.5;
        double fl = groundAt(getX() + fx * hw - rx * ht, getZ() + fz * hw - rz * ht, top, depth);
        double fr = groundAt(getX() + fx * hw + rx * ht, getZ() + fz * hw + rz * ht, top, depth);
        double rl = groundAt(getX() - fx * hw - rx * ht, getZ() - fz * hw - rz * ht, top, depth);
        double rr = groundAt(getX() - fx * hw + rx * ht, getZ() - fz * hw + rz * ht, top, depth);
        // Each average falls back to whichever sample exists and is NaN only when both are
        // missing.
        double front = avg(fl, fr), rear = avg(rl, rr);
        double left = avg(fl, rl), right = avg(fr, rr);
        // Both axles must be found and no more than 1.6 below the base for the body to be near
        // ground.
        boolean near = !Double.isNaN(front) && !Double.isNaN(rear)
            && Math.min(front, rear) > base - 1.6;
        // airborne only when both axles are well clear of the ground
        boolean air = !near || (Math.min(front, rear) < base - 0.35 && Math.max(front, rear) < base - 0.35);
        // Flight is debounced so a single missed sample does not flip the body into the air.
        if (air) airVisTicks++;
        else {
            // Only a landing after a real flight squashes the body, harder the longer it flew.
            if (airVisTicks > 6) squash = Math.min(1, squash + 0.6F + 0.25F * airVisTicks / 20F);
            airVisTicks = 0;
        }
        // Airborne only after 3 consecutive air ticks.
        airVis = airVisTicks > 2;
        float pitchT, rollT, liftT;
        if (airVis || !near) {
            // Point the nose along the flight line, flipped when moving backwards, within ±55°.
            double h = Math.sqrt(dx * dx + dz * dz);
            pitchT = h > 0.05 ? (float) Math.toDegrees(Math.atan2(dy, h))
                * (speedVis >= 0 ? 1 : -1) : pitchVis; // near-vertical fall: hold the last angle
            pitchT = Mth.clamp(pitchT, -55, 55);
            rollT = 0; liftT = 0;
        } else {
            // Example: front 0.5 higher than rear over wheelbase 2.5 gives atan(0.2) ≈ 11.3°.
            pitchT = (float) Math.toDegrees(Math.atan2(front - rear, sp.wheelbase()));
            // A zero track has no left/right spread, so roll stays 0.
            rollT = (sp.track() > 0 && !Double.isNaN(left) && !Double.isNaN(right))
                ? (float) Math.toDegrees(Math.atan2(left - right, sp.track())) : 0;
            // Body height follows the ground under the axles, bounded.
            liftT = (float) Mth.clamp((front + rear) * 0.5 - base, -2.5, 1.2);
        }
        // Settle fast on the ground, follow gently in the air
        pitchVis += Mth.clamp(pitchT - pitchVis, -7, 7) * (airVis ? 0.25F : 0.7F);
        rollVis += Mth.clamp(rollT - rollVis, -6, 6) * 0.6F;
        liftVis += (liftT - liftVis) * 0.5F;
        // Example decay: 0.85 becomes 0.64, then 0.48.
        squash *= 0.75F; // the landing kick bleeds off over a few ticks

        // Wheel spin, front-wheel steer and body lean from the rendered motion.
        spin += speedVis / sp.wheelRadius();
        float lock = Mth.lerp(Mth.clamp(Math.abs(speedVis) / sp.topSpeed(), 0, 1), sp.steerLow(), sp.steerHigh());
        // steerT is -1, 0 or +1 from two key() flags, scaled by the same speed-dependent lock
        // simulate uses.
        float steerT = (key(K_RIGHT) ? 1 : 0) - (key(K_LEFT) ? 1 : 0);
        steerVis += (steerT * lock - steerVis) * 0.35F;
        // Sideways acceleration (speed × yaw rate in radians) over GRAVITY, 0.08 per tick, as used
        // in simulate. Example: 0.5 blocks/tick at 5°/tick gives ≈ 0.55, a lean of ≈ 28.6°.
        float side = (float) (speedVis * yawRate * Mth.DEG_TO_RAD / GRAVITY);
        float leanT = airVis ? 0 : (float) Math.toDegrees(Math.atan(side));
        leanVis += (Mth.clamp(leanT, -50, 50) - leanVis) * 0.3F;

        double lateral = dx * rx + dz * rz;
        // Drifting shows when sideways motion exceeds 0.12 while moving faster than 0.3 along the
        // heading.
        driftVis = !airVis && Math.abs(lateral) > 0.12 && Math.abs(speedVis) > 0.3;

        particles(fx, fz, rx, rz, lateral);
    }

    /** Tyre smoke, kick-up dust, exhaust flame and landing dust. */
    private void particles(double fx, double fz, double rx, double rz, double lateral) {
        final LandSpec sp = spec;
        Level level = level();
        // back is the rear axle offset along the heading.
        double back = -sp.wheelbase() * 0.5, ht = sp.track() * 0.5;
        // Tyre smoke: while drifting, or while the hand-brake is held at speed on the ground.
        if (driftVis || (key(K_JUMP) && Math.abs(speedVis) > 0.25 && !airVis)) {
            // With a track, runs s = -1 and +1 (both rear tyres); with no track, only s = 0. Each
            // tyre skips its puff 30% of the time.
            for (int s = sp.track() > 0 ? -1 : 0; s <= (sp.track() > 0 ? 1 : 0); s += 2) {
                if (random.nextFloat() > 0.7F) continue;
                double x = getX() + fx * back + rx * ht * s, z = getZ() + fz * back + rz * ht * s;
                level.addParticle(ParticleTypes.WHITE_SMOKE, x, getY() + 0.15, z,
                    (random.nextFloat() - 0.5F) * 0.03, 0.02 + random.nextFloat() * 0.03, (random.nextFloat() - 0.5F) * 0.03);
                if (sp.track() == 0) break; // one tyre: one puff
            }
        }
        // Kick-up over soft ground: block dust streaming off the wheels when moving fast on sand,
        // grass, dirt, gravel, snow or mud. The dust spawns moving away from the body.
        if (!airVis && Math.abs(speedVis) > 0.45 && random.nextFloat() < Math.min(0.8F, Math.abs(speedVis) * 0.5F)) {
            BlockPos below = BlockPos.containing(getX(), getY() - 0.2, getZ());
            BlockState state = level.getBlockState(below);
            // Invisible blocks such as air give no dust.
            if (state.getRenderShape() != RenderShape.INVISIBLE && soft(state)) {
                int side = random.nextBoolean() ? 1 : -1; // one rear wheel, both coordinates
                double x = getX() + fx * back + rx * ht * side;
                double z = getZ() + fz * back + rz * ht * side;
                level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    x, getY() + 0.1, z, -fx * 0.2 * speedVis, 0.15, -fz * 0.2 * speedVis);
            }
        }
        // Exhaust flame and smoke behind the body while accelerating forward on turbo.
        if (key(K_SPRINT) && key(K_FORWARD) && speedVis > 0.1) {
            double ex = getX() - fx * sp.length() * 0.5 + rx * ht * 0.4; // behind the body, off to one side
            double ez = getZ() - fz * sp.length() * 0.5 + rz * ht * 0.4;
            // The flame moves with the vehicle's own motion so it trails it.
            double vx = getX() - xo, vz = getZ() - zo;
            // The flame inherits 85% of the vehicle's motion plus a small push backward along the
            // heading.
            double mx = vx * 0.85, mz = vz * 0.85;
            level.addParticle(ParticleTypes.FLAME, ex, getY() + 0.3, ez,
                mx - fx * 0.08, 0.01, mz - fz * 0.08);
            if (random.nextBoolean()) level.addParticle(ParticleTypes.SMOKE, ex, getY() + 0.3, ez,
                mx * 0.9 - fx * 0.05, 0.02, mz * 0.9 - fz * 0.05);
        }
        // Landing dust when the squash kicks in.
        if (squash > 0.55F && squashO <= squash) {
            BlockPos below = BlockPos.containing(getX(), getY() - 0.2, getZ());
            BlockState state = level.getBlockState(below);
            if (state.getRenderShape() != RenderShape.INVISIBLE) {
                for (int i = 0; i < 24; i++) {
                    // 24 particles at random points within half the body length, each thrown
                    // outward along its own angle.
                    double a = random.nextDouble() * Math.PI * 2, r = sp.length() * 0.5 * random.nextDouble();
                    level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state),
                        getX() + Math.cos(a) * r, getY() + 0.1, getZ() + Math.sin(a) * r,
                        Math.cos(a) * 0.15, 0.2, Math.sin(a) * 0.15);
                }
            }
        }
    }

    /** Surfaces that throw up dust rather than rock. */
    private static boolean soft(BlockState state) {
        // Matched by substring of the block's description id, so any id containing one of these
        // words counts.
        String id = state.getBlock().getDescriptionId();
        return id.contains("sand") || id.contains("dirt") || id.contains("grass") || id.contains("gravel")
            || id.contains("snow") || id.contains("mud") || id.contains("podzol") || id.contains("farmland");
    }

    /**
     * Infinite samples are treated as missing; the average falls back to the one found value.
     */
    private static double avg(double a, double b) {
        if (Double.isInfinite(a)) a = Double.NaN;
        if (Double.isInfinite(b)) b = Double.NaN; // "found nothing in a void" is as good as nothing
        if (Double.isNaN(a)) return b;
        if (Double.isNaN(b)) return a;
        return (a + b) * 0.5;
    }
}
