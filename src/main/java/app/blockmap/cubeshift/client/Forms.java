/*
 * Keeps a shape state for each player on the client and moves it between the body, the vehicle
 * shapes, a pile of cubes and a block disguise. Once per client tick, tick visits every player in
 * the level. It creates a Form the first time a player is seen, plays clack sounds for a running
 * transition, then hands the player to step, which handles riding, leaving, falling, rising from a
 * pile or hiding. Every transition goes through begin, which records the from and to shapes, a
 * start on the game-time clock and a duration; progress turns these into a 0..1 fraction. Forms
 * unseen for over 100 ticks are dropped, and clear wipes everything, including the tip counters.
 */
package app.blockmap.cubeshift.client;

import app.blockmap.cubeshift.Cubeshift;
import app.blockmap.cubeshift.ShiftBoat;
import app.blockmap.cubeshift.ShiftKite;
import app.blockmap.cubeshift.ShiftLand;
import app.blockmap.cubeshift.ShiftVehicle;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.EnumSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.SlimeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Body transformations on the client. Riding a shift vehicle turns the avatar into
 * that vehicle and back again on leaving. A hard landing breaks the body into a
 * pile of cubes that gets back up after a rest. Crouching still while holding a
 * block turns the body into that block until the player moves.
 */
public final class Forms {

    /** Ticks to transform between the body and the boat. */
    public static final float BOAT_TICKS = 18;
    /**
     * Transition lengths in game ticks, passed to begin as dur. PILE_REST and CRASH_REST are
     * different: they are waits after a pile transition ends and before rising. step tells the two
     * apart by whether the pile began with dur equal to CRASH_TICKS.
     */
    public static final float SPLAT_TICKS = 6;
    public static final float PILE_REST = 8;
    public static final float RISE_TICKS = 14;
    public static final float HIDE_TICKS = 12;
    public static final float VEHICLE_TICKS = 18;
    public static final float CRASH_TICKS = 8;
    public static final float CRASH_REST = 14;
    /**
     * A crash only counts for this many ticks. A leave outside this window is a
     * normal dismount.
     */
    private static final double CRASH_WINDOW = 40;
    static final double MAX_FLIGHT = 8;
    /**
     * A landing splats only if the peak was at least SPLAT_HEIGHT above the landing Y and the
     * fastest downward step reached SPLAT_SPEED per tick. For example, a 4-block drop reaching 0.6
     * per tick splats, while a 3-block drop does not.
     */
    private static final double SPLAT_HEIGHT = 3.5;
    private static final double SPLAT_SPEED = 0.5;
    /** Ticks of crouching still before the block disguise starts. */
    private static final int HIDE_AFTER = 20;

    /**
     * The shapes a Form moves between; from and to are equal at rest and differ while a transition
     * plays.
     */
    public enum Shape {
        BODY, BOAT, PILE, BLOCK, CAR, MINIVAN, BIKE, KITE;

        /** The shapes that are vehicles. */
        public boolean vehicle() { return this == BOAT || this == CAR || this == MINIVAN || this == BIKE || this == KITE; }
    }

    /** Clack instants, as fractions of a transition's progress. */
    private static final float[] CLACKS = {0.50f, 0.66f, 0.80f, 0.95f};

    /** The shape state of one player. */
    public static final class Form {
        /**
         * While from differs from to, a transition runs from start for dur ticks, and step copies
         * to into from once it is done. dur starts at 1 so progress never divides by zero before
         * the first begin.
         */
        public Shape from = Shape.BODY, to = Shape.BODY;
        public double start;
        public float dur = 1;
        /** Pose matrices, one per layer. */
        public final Matrix4f[] pose = {new Matrix4f(), new Matrix4f(), new Matrix4f(),
                new Matrix4f(), new Matrix4f(), new Matrix4f()};
        /** The position the pose was made from. */
        public double hx, hy, hz;
        /** Game-clock tick the pose was made at: -1e9 means never. */
        public double poseAt = -1e9;
        /** Per-layer flags. */
        public final boolean[] over = {true, true, true, true, true, true};
        /** The shape last kept, and the origin it was kept at. */
        public @Nullable VShape shot;
        public double shotX, shotY, shotZ;
        /**
         * Stays at -1e9 until keep runs; leave treats anything above -1e8 as kept.
         */
        public double shotAt = -1e9;
        /** Follow position; NaN when unset. */
        public double followX = Double.NaN, followY, followZ;
        /** Oar angles. */
        public float rowLeft, rowRight;
        /** Fall tracking, on the game-time clock. */
        double airTop = Double.NaN, lastY = Double.NaN;
        /**
         * Largest downward step per tick in the current airborne spell, stored as a positive
         * number.
         */
        double fastest;
        boolean airborne;
        /** Stretch per game-time step; rendering lerps between the last two steps. */
        float stretch, stretchOld;
        /** Where the pile lies. */
        public double px, py, pz;
        public float pileYaw;
        /** Time of the last crash: -1e9 means none. */
        double crashAt = -1e9;
        /**
         * Held block the disguise shows; hide compares it with the current held block to end the
         * disguise.
         */
        public BlockState block;
        /** The cell whose light the disguise takes. */
        public BlockPos cell;
        /** Colours sampled once for the disguise block. */
        public int[] blockColors;
        /** Where the player stood when the disguise started. */
        double hideX, hideZ;
        /**
         * Consecutive ticks a plain player has met every disguise condition; any miss resets it to
         * zero.
         */
        int still;
        /**
         * How many CLACKS instants have already sounded for the current transition; begin resets
         * it.
         */
        int clacks;
        /**
         * Value of the tick counter when tick last visited this player, used for expiry.
         */
        int lastSeenTick;

        /**
         * True only when resting as the body. The fall stretch, the splat and the start of the
         * disguise all require it.
         */
        public boolean plain() { return from == Shape.BODY && to == Shape.BODY; }

        public boolean involves(Shape shape) { return from == shape || to == shape; }

        /**
         * Interpolates between the last two game steps: stretchOld 0.2, stretch 0.6 and partial
         * 0.5 give 0.4.
         */
        public float stretch(float partial) { return Mth.lerp(partial, stretchOld, stretch); }

        /** Keeps the given shape and the origin it was placed at. */
        public void keep(VShape v, double ox, double oy, double oz) {
            shot = v;
            shotX = ox;
            shotY = oy;
            shotZ = oz;
            // Recorded on the fractional clock of now(), so leave can tell a kept shape from the
            // -1e9 default.
            shotAt = now();
            followX = Double.NaN;
        }

        /** The kept shape shifted to the given origin: null if nothing is kept. */
        public @Nullable VShape shotAt(double ox, double oy, double oz) {
            // The offset is the kept origin minus the asked origin, cast to float. A shape kept at
            // x=10 and asked for at x=8 is shifted by +2.
            return shot == null ? null : shot.shifted((float) (shotX - ox), (float) (shotY - oy), (float) (shotZ - oz));
        }
    }

    /**
     * Keyed by entity id. Only tick adds entries; they leave when unseen for 100 ticks, when the
     * level is gone, or on clear.
     */
    private static final Int2ObjectMap<Form> FORMS = new Int2ObjectOpenHashMap<>();
    /**
     * Client tick counter, separate from game time; used only for expiry and the debug cadence.
     */
    private static int ticks;
    /**
     * Shapes whose tip has been shown. boatTips counts boat tips separately, and both reset in
     * clear.
     */
    private static final EnumSet<Shape> TIPPED = EnumSet.noneOf(Shape.class);
    private static int boatTips;

    private Forms() {}

    /**
     * Null for players tick has not seen yet.
     */
    public static Form get(int entityId) { return FORMS.get(entityId); }

    /** True while the avatar must be kept off screen: a shape change plays instead. */
    public static boolean hidden(int entityId) {
        Form f = FORMS.get(entityId);
        return f != null && !f.plain();
    }

    /**
     * True while turning into the block, resting as it, or turning back out of it.
     */
    public static boolean disguised(int entityId) {
        Form f = FORMS.get(entityId);
        return f != null && f.involves(Shape.BLOCK);
    }

    /**
     * Land vehicles other than minivan and bike become CAR. Anything that is not a shift vehicle,
     * null included, gives null.
     */
    public static @Nullable Shape shapeOf(@Nullable Entity vehicle) {
        if (vehicle instanceof ShiftBoat) return Shape.BOAT;
        if (vehicle instanceof ShiftKite) return Shape.KITE;
        if (vehicle instanceof ShiftLand land) {
            return switch (land.form) {
                case MINIVAN -> Shape.MINIVAN;
                case BIKE -> Shape.BIKE;
                default -> Shape.CAR;
            };
        }
        return null;
    }

    /**
     * Game time plus the partial tick, so it is fractional between ticks; 0 without a level.
     */
    public static double now() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        return mc.level.getGameTime() + mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
    }

    /** Fraction of the current transition done, clamped to [0, 1]. */
    public static float progress(Form f, double now) {
        // With start 100, dur 18 and now 109, the result is 0.5; times before start give 0 and
        // times after the end give 1.
        return (float) Math.min(1, Math.max(0, (now - f.start) / f.dur));
    }

    /** Marks a crash: leaving the vehicle soon after falls into a pile. */
    public static void crashed(int entityId) {
        Form f = FORMS.get(entityId);
        // Players without a Form are ignored, so a crash before the first tick leaves no mark.
        if (f != null) f.crashAt = now();
    }

    static void tick(Minecraft mc) {
        // Counted before the level check, so expiry and the debug cadence advance on every client
        // tick.
        ticks++;
        if (mc.level == null) {
            FORMS.clear();
            return;
        }
        double now = mc.level.getGameTime(); // one clock, never mixed with ticks
        for (AbstractClientPlayer p : mc.level.players()) {
            Shape in = shapeOf(p.getVehicle());
            Form f = FORMS.get(p.getId());
            // First sighting of this player.
            if (f == null) {
                f = new Form();
                if (in != null) {
                    f.to = in; // seen first while riding: start as the vehicle, without a transition
                    f.from = in;
                }
                FORMS.put(p.getId(), f);
            }
            f.lastSeenTick = ticks;
            // Runs before step, so the sound follows the transition as it stood on entering this
            // tick.
            if (f.from != f.to) clack(mc, p, f, now);
            step(mc, p, f, in, now);
        }
        // Drops forms whose player has been absent from the level's player list for more than 100
        // ticks.
        FORMS.int2ObjectEntrySet().removeIf(e -> ticks - e.getValue().lastSeenTick > 100);
        // Debug: one line per vehicle.
        if (CubeshiftClient.DEBUG && ticks % 40 == 0 && mc.gameRenderer != null) {
            Vec3 cam = mc.gameRenderer.mainCamera().position();
            for (Entity e : mc.level.entitiesForRendering()) {
                if (e instanceof ShiftVehicle v) {
                    Cubeshift.LOG.info("[client] {} {} at {} {} {} rider {} dist {} shouldRender {}",
                            v.form().id(), v.getId(), (int) v.getX(), (int) v.getY(), (int) v.getZ(),
                            v.getFirstPassenger() == null ? "none" : v.getFirstPassenger().getName().getString(),
                            (int) Math.sqrt(v.distanceToSqr(cam)), v.shouldRender(cam.x, cam.y, cam.z));
                }
            }
        }
    }

    private static void step(Minecraft mc, AbstractClientPlayer p, Form f, @Nullable Shape in, double now) {
        // Close any finished transition before classifying: a step in the very tick
        // an animation completes must read as a resting shape, not as a new event.
        if (f.from != f.to && now - f.start >= f.dur) f.from = f.to;
        // While riding, fall tracking resets every tick so the ride's height never counts as a
        // fall. For example, with to at CAR and a CAR shape kept, mounting a boat starts CAR to
        // BOAT over 18 ticks; without a kept car shape it starts from BODY.
        if (in != null) {
            resetFall(f, p);
            if (f.to != in) {
                if (CubeshiftClient.DEBUG)
                    Cubeshift.LOG.info("[client] {} into {} (was {})",
                            p.getName().getString(), in, f.to);
                // Switching straight from another vehicle whose shape was kept:
                // start from that vehicle rather than from the body.
                Shape from = f.to.vehicle() && f.shot != null && f.shot.shape == f.to ? f.to : Shape.BODY;
                begin(f, from, in, in == Shape.BOAT ? BOAT_TICKS : VEHICLE_TICKS, now);
                if (p == mc.player) tip(mc, in);
            }
            return;
        }
        // Not riding any shift vehicle but still shaped as one: the player has just dismounted.
        if (f.to.vehicle()) {
            leave(f, p, now);
            resetFall(f, p);
            return;
        }
        if (f.from.vehicle()) return; // still turning back from a vehicle
        fall(mc, p, f, now);
        // A crash pile starting at 200 with dur 8 rises once now reaches 222, while a splat pile
        // with dur 6 rises at 214. Dead players stay in the pile.
        float rest = f.from == Shape.PILE && f.dur == CRASH_TICKS ? CRASH_REST : PILE_REST;
        if (f.from == Shape.PILE && f.to == Shape.PILE && now - f.start - f.dur >= rest && !p.isDeadOrDying())
            begin(f, Shape.PILE, Shape.BODY, RISE_TICKS, now);
        // Runs on every tick that is not spent riding or turning back from a vehicle; hide itself
        // acts only when plain or when to is BLOCK.
        hide(mc, p, f, now);
    }

    /** Called when a player leaves a vehicle: starts the way back out of the vehicle shape. */
    public static void leftVehicle(AbstractClientPlayer p) {
        Form f = FORMS.get(p.getId());
        // Does what step's dismount branch does, but at once. Afterwards to is no longer a
        // vehicle, so step will not run leave again; the vehicle check skips a direct switch to
        // another shift vehicle.
        if (f != null && f.to.vehicle() && shapeOf(p.getVehicle()) == null) {
            leave(f, p, now());
            resetFall(f, p);
        }
    }

    /** Animates out of the vehicle only when the kept shape is near and the player alive; otherwise snaps back to the body. */
    private static void leave(Form f, AbstractClientPlayer p, double now) {
        Shape was = f.to;
        // Only a kept shape of this vehicle gives a position to compare against.
        boolean known = f.shot != null && f.shot.shape == was && f.shotAt > -1e8;
        double dx = p.getX() - f.shotX, dy = p.getY() - f.shotY, dz = p.getZ() - f.shotZ;
        // Far means more than 16 blocks from the kept origin (256 is 16 squared). For example,
        // dx=10 and dz=13 give 269, so the form snaps back.
        boolean far = !known || dx * dx + dy * dy + dz * dz > 256.0;
        if (far || p.isDeadOrDying() || p.isSpectator()) {
            // Snaps straight to a plain body without a transition, so no clacks play.
            f.from = f.to = Shape.BODY;
            return;
        }
        // A crash at 500 and a leave at 530 gives 30 < 40, so the player goes into a pile. crashAt
        // is cleared so one crash makes only one pile.
        if (now - f.crashAt < CRASH_WINDOW) {
            // Recent crash: fall from the vehicle straight into a pile.
            f.crashAt = -1e9;
            f.px = p.getX();
            f.py = p.getY();
            f.pz = p.getZ();
            // Random turn of the pile, used when laying out its cubes.
            f.pileYaw = (float) (p.getRandom().nextDouble() * Math.PI * 2);
            begin(f, was, Shape.PILE, CRASH_TICKS, now);
            Minecraft mc = Minecraft.getInstance();
            if (ClientConfig.get().sounds && mc.level != null) {
                // Five clacks with pitch rising 0.6, 0.8, 1.0, 1.2 and 1.4, each raised by up to
                // 0.1 at random.
                for (int k = 0; k < 5; k++) {
                    mc.level.playLocalSound(p.getX(), p.getY() + 0.3, p.getZ(), Cubeshift.CLACK_SOUND,
                            SoundSource.PLAYERS, 0.7f, 0.6f + 0.2f * k + 0.1f * p.getRandom().nextFloat(), false);
                }
            }
            return;
        }
        // A normal dismount: turn back into the body.
        begin(f, was, Shape.BODY, was == Shape.BOAT ? BOAT_TICKS : VEHICLE_TICKS, now);
    }

    /** A vertical move per tick larger than this is a launch or teleport, not a fall. */
    private static final double IMPULSE = 4.0;

    private static void fall(Minecraft mc, AbstractClientPlayer p, Form f, double now) {
        double y = p.getY();
        // Y change per game tick. The first step after lastY was NaN gives 0.
        double vy = Double.isNaN(f.lastY) ? 0 : y - f.lastY;
        f.lastY = y;
        // Saved before any change so that stretch(partial) blends this step with the previous one.
        f.stretchOld = f.stretch;
        // A jump pad, a pearl, being hit: vy jumps far past anything gravity can do.
        if (Math.abs(vy) > IMPULSE) {
            resetFall(f, p);
            return;
        }
        // Only true free fall counts: ground, fluids, riding, gliding, climbing, spectating and
        // the local player's flight all rule it out.
        boolean free = !p.onGround() && !p.isInWater() && !p.isInLava() && !p.isPassenger()
                && !p.isFallFlying() && !p.onClimbable() && !p.isSpectator()
                && !(p == mc.player && p.getAbilities().flying);
        if (free) {
            if (!f.airborne) {
                f.airborne = true;
                // Starting from the height one step ago means the takeoff tick itself is measured.
                f.airTop = y - vy; // the height one step ago
                f.fastest = 0;
            }
            // Tracks the peak, so a jump that rises and then falls is measured from its top.
            f.airTop = Math.max(f.airTop, y);
            f.fastest = Math.max(f.fastest, -vy);
            // With vy=-0.8 the target is 0.5; with vy at -0.3 or above it is 0; from -1.3 down it
            // is capped at 1.
            float target = ClientConfig.get().fallEffect && f.plain()
                    ? (float) Mth.clamp((-vy - 0.3) / 1.0, 0, 1) : 0;
            f.stretch += (target - f.stretch) * 0.5f; // ease halfway toward the target each step
            return;
        }
        boolean landed = f.airborne && p.onGround() && !p.isInWater() && !Double.isNaN(f.airTop);
        // A peak at 70 and a landing at 66 give 4 >= 3.5, and with fastest at 0.6 the player
        // splats. Slime or a bed below stops it.
        if (landed && f.plain() && ClientConfig.get().fallEffect && cubesFor(mc, p) && f.airTop - y >= SPLAT_HEIGHT && f.fastest >= SPLAT_SPEED && !bouncy(p)) {
            f.px = p.getX();
            f.py = y;
            f.pz = p.getZ();
            f.pileYaw = (float) (p.getRandom().nextDouble() * Math.PI * 2);
            begin(f, Shape.BODY, Shape.PILE, SPLAT_TICKS, now);
            if (ClientConfig.get().sounds) for (int k = 0; k < 3; k++) {
                mc.level.playLocalSound(p.getX(), y + 0.2, p.getZ(), Cubeshift.CLACK_SOUND,
                        SoundSource.PLAYERS, 0.6f, 0.7f + 0.25f * k + 0.1f * p.getRandom().nextFloat(), false);
            }
        }
        // Every grounded tick clears air tracking, whether or not the player splatted.
        f.airborne = false;
        f.airTop = y;
        f.fastest = 0;
        f.stretch *= 0.4f; // relax the stretch over a few ticks after landing
    }

    /**
     * Setting lastY to the current Y makes the next fall step see vy 0 instead of the jump since
     * the last tracked tick.
     */
    private static void resetFall(Form f, AbstractClientPlayer p) {
        f.airborne = false;
        f.airTop = f.lastY = p.getY();
        f.fastest = 0;
        f.stretchOld = f.stretch = 0;
    }

    private static boolean bouncy(AbstractClientPlayer p) {
        // Reads the block 0.2 below the feet, so the block being stood on is tested.
        var under = p.level().getBlockState(BlockPos.containing(p.getX(), p.getY() - 0.2, p.getZ())).getBlock();
        return under instanceof SlimeBlock || under instanceof BedBlock;
    }

    /** Crouching, still, holding a block: the body quietly becomes that block. */
    private static void hide(Minecraft mc, AbstractClientPlayer p, Form f, double now) {
        @Nullable BlockState held = BlockForm.heldBlock(p.getMainHandItem(), p.level(), p.blockPosition());
        boolean can = held != null && ClientConfig.get().disguise && cubesFor(mc, p) && p.isCrouching() && p.onGround()
                && !p.isInWater() && !p.isPassenger() && !p.isSpectator() && !p.isInvisible() && p.isAlive()
                && !p.isSleeping();
        double mx = p.getX() - p.xo, mz = p.getZ() - p.zo;
        // Still means moving less than 0.02 blocks horizontally since the last tick (4e-4 is 0.02
        // squared) and not swinging.
        boolean still = mx * mx + mz * mz < 4e-4 && !p.isSwinging();
        // 20 consecutive qualifying ticks start the disguise and reset the counter.
        if (f.plain()) {
            f.still = can && still ? f.still + 1 : 0;
            if (f.still < HIDE_AFTER) return;
            f.still = 0;
            f.block = held;
            // The cell at the player's feet, tolerant of standing slightly low.
            f.cell = BlockPos.containing(p.getX(), Math.floor(p.getY() + 0.49), p.getZ());
            // Colours are sampled here once, so later light or neighbour changes do not recolour
            // the disguise.
            f.blockColors = BlockForm.get(VoxelBody.get(isSlim(p))).colors(held, p.level(), f.cell);
            f.hideX = p.getX();
            f.hideZ = p.getZ();
            begin(f, Shape.BODY, Shape.BLOCK, HIDE_TICKS, now);
            // Only the local player gets the message.
            if (p == mc.player) mc.player.sendOverlayMessage(
                    Component.translatable("cubeshift.disguised", held.getBlock().getName()));
        } else if (f.to == Shape.BLOCK) {
            double dx = p.getX() - f.hideX, dz = p.getZ() - f.hideZ;
            if (!can || held != f.block || p.isSwinging() || dx * dx + dz * dz > 0.09)
                begin(f, Shape.BLOCK, Shape.BODY, HIDE_TICKS, now);
        }
    }

    static boolean isSlim(AbstractClientPlayer p) {
        return p.getSkin().model() == PlayerModelType.SLIM;
    }

    /**
     * "off" disables cubes for everyone and "me" keeps them for the local player only; any other
     * value allows all players.
     */
    private static boolean cubesFor(Minecraft mc, AbstractClientPlayer p) {
        String who = ClientConfig.get().cubePlayers;
        return !"off".equals(who) && (!"me".equals(who) || p == mc.player);
    }

    /**
     * Every animated transition starts here; clearing clacks lets the new transition sound its
     * instants again.
     */
    private static void begin(Form f, Shape from, Shape to, float dur, double now) {
        f.from = from;
        f.to = to;
        f.start = now;
        f.dur = dur;
        f.clacks = 0;
    }

    /**
     * Only for the local player. TIPPED.add returns false for a shape already tipped.
     */
    private static void tip(Minecraft mc, Shape shape) {
        if (!ClientConfig.get().tips || mc.player == null) return;
        // The boat tip shows at most twice, the others once per shape.
        if (shape == Shape.BOAT) {
            if (boatTips >= 2) return;
            boatTips++;
        } else if (!TIPPED.add(shape)) return;
        String key = switch (shape) {
            case BOAT -> "cubeshift.tip.boat";
            case KITE -> "cubeshift.tip.kite";
            default -> "cubeshift.tip.drive";
        };
        mc.player.sendOverlayMessage(Component.translatable(key));
    }

    /** Clacks at set points of a transition; none when turning into a pile. */
    private static void clack(Minecraft mc, AbstractClientPlayer p, Form f, double now) {
        if (!ClientConfig.get().sounds || f.clacks >= CLACKS.length || f.to == Shape.PILE) return;
        float t = progress(f, now);
        if (t < CLACKS[f.clacks]) return;
        f.clacks++;
        double x = p.getX(), y = p.getY() + 0.4, z = p.getZ();
        // When turning into a vehicle, the sound comes from the vehicle rather than the rider.
        if (f.to.vehicle() && p.getVehicle() != null) {
            x = p.getVehicle().getX();
            y = p.getVehicle().getY() + 0.4;
            z = p.getVehicle().getZ();
        }
        // Block changes sound higher: pitch 1.4 to 1.9, against 1.1 to 1.6 for other changes.
        float pitch = (f.involves(Shape.BLOCK) ? 1.4f : 1.1f) + 0.5f * mc.level.getRandom().nextFloat();
        mc.level.playLocalSound(x, y, z, Cubeshift.CLACK_SOUND,
                SoundSource.PLAYERS, 0.45f, pitch, false);
    }

    /**
     * Also resets the camera glide, so no state carries over into a new level.
     */
    public static void clear() {
        FORMS.clear();
        boatTips = 0;
        TIPPED.clear();
        CameraGlide.reset();
    }
}
