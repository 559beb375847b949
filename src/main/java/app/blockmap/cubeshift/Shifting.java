/*
 * Runs the server side of shifting: every tick, a swimming player can become a boat, and requests
 * swap a player between the body, land vehicles and the kite. Each player has a mutable State,
 * kept in a static map keyed by UUID and created on first use. The State lives until forget
 * removes it. toBoat, request and reform set the wasInBoat and reformed flags, and the next
 * tickPlayer reads them to tell a shift it caused apart from the player simply leaving a boat.
 * Cooldowns count down only in tickPlayer, once per server tick. Vehicles call vehicleTick, which
 * can turn them into a boat or fold a resting kite.
 */
package app.blockmap.cubeshift;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The server-side logic for shifting, per player:
 * <ul>
 *   <li>the automatic water boat, from swimming ({@link #tickPlayer}) and from another form
 *       ({@link #vehicleTick});</li>
 *   <li>every other form: {@link #request} places a vehicle in a clear spot and
 *       {@link #reform} puts the player's body back.</li>
 * </ul>
 */
public final class Shifting {
    /**
     * Holds only static members, so it cannot be instantiated.
     */
    private Shifting() {}

    /** Per-player shifting state. */
    private static final class State {
        /**
         * Starts as true, so a player with new state has the automatic boat turned on.
         */
        boolean auto = true;
        /** Ticks until the boat can form again. */
        int cooldown;
        /** No boat until the player stands on dry ground or has been dry for a second. */
        boolean swimLock;
        /** The player was in a boat last tick. */
        boolean wasInBoat;
        /** This tick's dismount was our own doing. */
        boolean reformed;
        /**
         * Consecutive ticks in water, reset to zero on the first dry tick; dryTicks is its mirror.
         */
        int wetTicks;
        int dryTicks;
        /** Ticks until the form can change again. */
        int changeCooldown;
        /** Consecutive ticks resting on the ground as a kite; it folds after eight. */
        int kiteGroundTicks;
        /** The tick of the last honk. */
        int hornAt = -100;
    }

    /**
     * Entries are added by state() and removed only by forget, so every player who was ever
     * queried keeps an entry until then.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private static State state(ServerPlayer p) {
        // Creates a default State on the first lookup, so even a read such as isAuto adds a map
        // entry.
        return STATES.computeIfAbsent(p.getUUID(), k -> new State());
    }

    public static boolean isAuto(ServerPlayer p) {
        return state(p).auto;
    }

    /** Turns the automatic boat on or off; turning it off drops the player out of a boat. */
    static void setAuto(ServerPlayer p, boolean on, boolean tell) {
        State s = state(p);
        s.auto = on;
        // Leaving the boat here does not set reformed, so the next tickPlayer treats it as leaving
        // by choice and sets swimLock.
        if (!on && p.getVehicle() instanceof ShiftBoat) p.stopRiding();
        if (tell) p.sendOverlayMessage(Component.translatable(on ? "cubeshift.boat.on" : "cubeshift.boat.off"));
    }

    /** Drops the player's state. */
    static void forget(ServerPlayer p) {
        STATES.remove(p.getUUID());
    }

    public static Form formOf(ServerPlayer p) {
        // Any vehicle that is neither a ShiftBoat nor a ShiftVehicle, and no vehicle at all, both
        // report BODY.
        Entity v = p.getVehicle();
        if (v instanceof ShiftBoat) return Form.BOAT;
        if (v instanceof ShiftVehicle sv) return sv.form();
        return Form.BODY;
    }

    /** Ticks every online player. */
    static void tick(MinecraftServer server) {
        // Runs once per server tick, so every cooldown and tick counter in State is measured in
        // server ticks.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) tickPlayer(p);
    }

    private static void tickPlayer(ServerPlayer p) {
        State s = state(p);
        if (s.cooldown > 0) s.cooldown--;
        if (s.changeCooldown > 0) s.changeCooldown--;
        // Both counters update before anything else, so the swim lock and the justIn test see this
        // tick's water status.
        s.wetTicks = p.isInWater() ? s.wetTicks + 1 : 0;
        s.dryTicks = p.isInWater() ? 0 : s.dryTicks + 1;

        boolean inBoat = p.getVehicle() instanceof ShiftBoat;
        // Detects the tick when the boat was left, by comparing with the previous tick's
        // wasInBoat.
        if (s.wasInBoat && !inBoat) {
            // Out of the boat: no new one for at least a second.
            s.cooldown = Math.max(s.cooldown, 20);
            // Not a reform and not into another form: swim out before the next boat.
            if (!s.reformed && !(p.getVehicle() instanceof ShiftVehicle)) {
                // Restarting the dry count means the lock needs a full second of fresh dryness to
                // lift, even if the player was already dry.
                s.swimLock = true;
                s.dryTicks = 0;
            }
        }
        // Cleared after the check, so a reform or request excuses only the dismount seen on the
        // very next tick.
        s.reformed = false;
        s.wasInBoat = inBoat;

        // Only a body on foot becomes a boat by itself.
        if (inBoat || p.getVehicle() instanceof ShiftVehicle) return;
        if (s.swimLock) {
            // The lock lifts on dry ground, or after 20 dry ticks. For example, a player who
            // leaves a boat and swims for 30 ticks keeps dryTicks at 0 and stays locked, then is
            // released as soon as they climb onto land.
            if (!onDryGround(p) && s.dryTicks < 20) return;
            s.swimLock = false;
        }
        // Also needs auto on, no cooldown, the boat form enabled in the server config, and a
        // player who is eligible.
        if (!s.auto || s.cooldown > 0 || !ServerConfig.get().boatForm || !eligible(p)) return;

        double surface = surface(p.level(), p.getX(), p.getY(), p.getZ());
        if (Double.isNaN(surface)) return;
        // Jumping into water allows a boat during the first 20 wet ticks, even when the player is
        // deep. After that, the eye must be near the surface.
        boolean justIn = s.wetTicks <= 20;
        // The eye is less than half a block under the surface.
        boolean atSurface = surface - p.getEyeY() < 0.5;
        if (DEBUG && p.tickCount % 10 == 0) Cubeshift.LOG.info("[debug] {} surface {} justIn {} atSurface {}",
                p.getName().getString(), String.format(Locale.ROOT, "%.2f", surface), justIn, atSurface);
        // Passes null as the old form, so toBoat starts from the player's own position, movement
        // and yaw.
        if (justIn || atSurface) toBoat(p, null, surface, p.getDeltaMovement(), p.getYRot());
    }

    /** Standing on solid ground, out of the water. */
    private static boolean onDryGround(ServerPlayer p) {
        // A present mainSupportingBlockPos means the player rests on a block, not just that the
        // ground flag is set.
        return p.onGround() && !p.isInWater() && p.mainSupportingBlockPos.isPresent();
    }

    /** In water, on foot and free to become a boat. */
    private static boolean eligible(ServerPlayer p) {
        // Every flag must be clear. A rider, a ridden player, a sleeper, a glider or a flyer never
        // turns into a boat.
        return p.isInWater() && !p.isSpectator() && !p.isPassenger() && !p.isVehicle()
                && !p.isRemoved() && !p.isDeadOrDying() && !p.isSleeping()
                && !p.isFallFlying() && !p.getAbilities().flying;
    }

    /** Set by the cubeshift.debug system property; logs at info level. */
    private static final boolean DEBUG = Boolean.getBoolean("cubeshift.debug");

    /**
     * The float height of the water column at the given position, or NaN if there is no water,
     * the column has no top within reach, or its top cannot be floated on.
     */
    static double surface(Level level, double px, double py, double pz) {
        int x = Mth.floor(px);
        int z = Mth.floor(pz);
        // Scans seven blocks, from one below the feet upward. For example, feet at y 60.2 scan y
        // 59 to 65.
        int y0 = Mth.floor(py) - 1;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        int top = Integer.MIN_VALUE;
        for (int y = y0; y <= y0 + 6; y++) {
            at.set(x, y, z);
            // top follows the highest block of the first unbroken run of water. The first
            // non-water block after that run ends the scan.
            if (level.getFluidState(at).is(FluidTags.WATER)) top = y;
            else if (top != Integer.MIN_VALUE) break;
            // If the scan's last block is still water, the run's top is out of reach, so no
            // surface is reported.
            if (y == y0 + 6 && top == y) return Double.NaN; // a column without an end
        }
        if (top == Integer.MIN_VALUE) return Double.NaN;
        // Re-checks that top block for floating and turns it into a height.
        return floatHeight(level, new BlockPos(x, top, z));
    }

    /**
     * The surface height of the water block at {@code top}: NaN if it is not water, a shallow
     * layer with no water under it, or covered by something solid.
     */
    private static double floatHeight(Level level, BlockPos top) {
        FluidState f = level.getFluidState(top);
        if (!f.is(FluidTags.WATER)) return Double.NaN;
        // A block with an amount under 7 counts only when more water lies under it, so a thin
        // spread on the ground is rejected.
        if (f.getAmount() < 7 && !level.getFluidState(top.below()).is(FluidTags.WATER)) return Double.NaN;
        BlockPos above = top.above();
        // Any collision shape right above the water, such as a slab or ice, means a boat cannot
        // sit there.
        if (!level.getBlockState(above).getCollisionShape(level, above).isEmpty()) return Double.NaN;
        // The block's y plus the water height inside it. For example, top 62 with a height of 0.89
        // gives 62.89.
        return top.getY() + f.getHeight(level, top);
    }

    /** Boat spots tried in order, along and across the direction of travel. */
    private static final double[][] OFFSETS = {
            {0, 0}, {0.5, 0}, {1.0, 0}, {0.5, 0.5}, {0.5, -0.5}, {0, 0.6}, {0, -0.6},
            {1.2, 0.6}, {1.2, -0.6}, {1.6, 0}, {-0.5, 0}, {-0.5, 0.6}, {-0.5, -0.6},
    };

    /**
     * Turns the player into a boat on the water at {@code surface}. {@code from} is their
     * current form, or null for a swimming body.
     */
    private static boolean toBoat(ServerPlayer p, @Nullable Entity from, double surface,
                                  Vec3 motion, float yaw) {
        State s = state(p);
        ServerLevel level = p.level();
        // When shifting out of a vehicle, the boat is placed around that vehicle, not around the
        // player.
        Vec3 at = from != null ? from.position() : p.position();

        ShiftBoat boat = new ShiftBoat(Cubeshift.BOAT, level);
        // The direction of travel, or the facing when standing still.
        double vx = motion.x, vz = motion.z;
        double vl = Math.sqrt(vx * vx + vz * vz);
        // The horizontal travel direction is normalized to a unit vector. Below 0.001 it falls
        // back to the yaw facing, so yaw 0 gives (0, 1).
        if (vl > 0.001) { vx /= vl; vz /= vl; }
        else { vx = -Mth.sin(yaw * Mth.DEG_TO_RAD); vz = Mth.cos(yaw * Mth.DEG_TO_RAD); }
        boolean placed = false;
        for (double[] o : OFFSETS) {
            // Turns an offset into world space: the first value runs along travel, the second
            // across it. With travel (1, 0), {0.5, 0.5} gives ox 0.5 and oz 0.5.
            double ox = o[0] * vx - o[1] * vz;
            double oz = o[0] * vz + o[1] * vx;
            double bx = at.x + ox, bz = at.z + oz;
            // The boat sits just below the surface.
            double h = floatHeight(level, BlockPos.containing(bx, surface - 0.05, bz));
            // Spots that have no floatable water at the surface height are skipped.
            if (Double.isNaN(h)) continue;
            // The boat's origin is set 0.10 below that spot's own surface height.
            boat.snapTo(bx, h - 0.10, bz, yaw, 0);
            // The first spot without a collision wins, so the order of OFFSETS decides which spot
            // is preferred.
            if (level.noCollision(boat, boat.getBoundingBox())) { placed = true; break; }
        }
        if (!placed) {
            if (DEBUG) Cubeshift.LOG.info("[debug] no room for a boat at {}", BlockPos.containing(at));
            // Half a second before the next try. When called from vehicleTick, the old vehicle is
            // kept.
            s.cooldown = 10;
            return false;
        }
        // The boat keeps 60% of the horizontal motion, and its vertical motion is zeroed.
        boat.setDeltaMovement(motion.x * 0.6, 0, motion.z * 0.6);
        // Into the world before the player rides it.
        if (!level.addFreshEntity(boat)) return false;
        if (!p.startRiding(boat, true, true)) {
            if (DEBUG) Cubeshift.LOG.info("[debug] could not ride the boat");
            // The boat is already in the world, so it must be removed here.
            boat.discard();
            s.cooldown = 10;
            return false;
        }
        // Sends the new passenger list, so players who can see the boat see the rider in it.
        announceRider(level, boat);
        // The old form is removed only after the ride succeeds, so any failure above leaves the
        // player in it.
        if (from != null) from.discard();
        // Set right away, so a dismount before the next tickPlayer still counts as leaving a boat.
        s.wasInBoat = true;
        level.playSound(null, boat.getX(), surface, boat.getZ(), Cubeshift.SHIFT_SOUND,
                SoundSource.PLAYERS, 0.9f, 1.0f);
        if (DEBUG) Cubeshift.LOG.info("[debug] {} is a boat at {}", p.getName().getString(),
                BlockPos.containing(boat.position()));
        return true;
    }

    /** Tells every player tracking the vehicle who rides it. */
    private static void announceRider(ServerLevel level, Entity vehicle) {
        level.getChunkSource().sendToTrackingPlayers(vehicle, new ClientboundSetPassengersPacket(vehicle));
    }

    /** Honks the player's land vehicle, at most once every six ticks. */
    static void horn(ServerPlayer p) {
        State s = state(p);
        if (!(p.getVehicle() instanceof ShiftLand land)) return;
        // hornAt starts at -100, so the first honk always passes this check.
        if (p.tickCount - s.hornAt < 6) return; // 0.3s apart
        s.hornAt = p.tickCount;
        // Bikes use their own horn and every other land form uses the car horn. A minivan plays it
        // at the lower pitch 0.88.
        land.level().playSound(null, land.getX(), land.getY() + 0.6, land.getZ(),
                land.form == Form.BIKE ? Cubeshift.HORN_BIKE : Cubeshift.HORN_CAR,
                SoundSource.PLAYERS, 1.2f, land.form == Form.MINIVAN ? 0.88f : 1.0f);
    }

    /**
     * Shifts the player into {@code form}: back to the body, or into a new land or air vehicle
     * placed in a clear spot. The boat is never requested; it forms by itself in water.
     */
    public static void request(ServerPlayer p, Form form) {
        State s = state(p);
        // Boat requests and players who cannot act are ignored without any message.
        if (form == Form.BOAT || p.isSpectator() || !p.isAlive() || p.isSleeping()) return;
        if (!ServerConfig.get().allows(form)) {
            p.sendOverlayMessage(Component.translatable("cubeshift.form.off", name(form)));
            return;
        }
        Entity cur = p.getVehicle();
        // Only our own vehicles can be shifted out of.
        boolean ours = cur instanceof ShiftVehicle || cur instanceof ShiftBoat;
        // A player riding something that is not one of these vehicles cannot shift at all.
        if (cur != null && !ours) {
            p.sendOverlayMessage(Component.translatable("cubeshift.form.riding"));
            return;
        }
        Form now = formOf(p);
        // Already in that form, or changed too recently.
        if (now == form || s.changeCooldown > 0) return;

        if (form == Form.BODY) {
            // Reforms with no target spot and no penalty. A player already on foot returned above,
            // because now equals BODY.
            if (cur != null) reform(p, cur, null, false, false);
            return;
        }
        // Land and air forms are not made in water.
        if (now == Form.BOAT || p.isInWater() || (cur != null && cur.isInWater())) {
            p.sendOverlayMessage(Component.translatable("cubeshift.form.water"));
            return;
        }
        ServerLevel level = p.level();
        // Kept only to check the built vehicle against the form's registered type at the end.
        EntityType<? extends ShiftVehicle> type = Cubeshift.typeOf(form);
        // The kite has its own class. Every other form becomes a ShiftLand of that form's type.
        ShiftVehicle vehicle = switch (form) {
            case KITE -> new ShiftKite(Cubeshift.KITE, level);
            default -> new ShiftLand(Cubeshift.landType(form), level, form);
        };
        // The new vehicle starts from the current vehicle's spot and yaw, or from the player's
        // when on foot.
        Entity base = cur != null ? cur : p;
        Vec3 at = base.position();
        float yaw = cur != null ? cur.getYRot() : p.getYRot();
        Vec3 motion = p.getKnownMovement();
        // On success, place has already moved the vehicle into the free spot it found.
        if (!place(level, vehicle, at, yaw)) {
            p.sendOverlayMessage(Component.translatable("cubeshift.form.room", name(form)));
            return;
        }
        if (form == Form.KITE) {
            // From the ground a kite takes off with a push forward and up.
            vehicle.setXRot(Mth.clamp(p.getXRot(), -20f, 20f));
            // A ground launch replaces the carried motion with 0.55 along the facing and 0.75
            // upward.
            if (base.onGround()) motion = new Vec3(-Mth.sin(yaw * Mth.DEG_TO_RAD) * 0.55, 0.75,
                    Mth.cos(yaw * Mth.DEG_TO_RAD) * 0.55);
        }
        vehicle.setDeltaMovement(motion);
        // Into the world before the player rides it.
        if (!level.addFreshEntity(vehicle)) return;
        // Set before riding, because mounting leaves the old vehicle, and the next tickPlayer must
        // see that as intended.
        s.reformed = true; // the dismount from the old form is ours
        if (!p.startRiding(vehicle, true, true)) { vehicle.discard(); return; }
        announceRider(level, vehicle);
        if (cur != null) cur.discard();
        // Six ticks before the next change. The kite's ground count restarts for the new vehicle.
        s.changeCooldown = 6;
        s.kiteGroundTicks = 0;
        level.playSound(null, vehicle.getX(), vehicle.getY() + 0.5, vehicle.getZ(),
                Cubeshift.SHIFT_SOUND, SoundSource.PLAYERS, 0.9f, 1.15f);
        if (DEBUG) Cubeshift.LOG.info("[debug] {} is a {} at {} moving {}",
                p.getName().getString(), form.id(), BlockPos.containing(vehicle.position()),
                vehicle.getDeltaMovement());
        // The vehicle should be of the form's registered type.
        if (type != vehicle.getType()) Cubeshift.LOG.warn("form {} made a {}", form, vehicle.getType());
    }

    /**
     * Finds a free spot for the vehicle near {@code at}: at the feet, higher up, or beside.
     * Returns false if none fits.
     */
    private static boolean place(ServerLevel level, Entity vehicle, Vec3 at, float yaw) {
        // A unit vector along the yaw facing. Yaw 0 gives (0, 1).
        double fx = -Mth.sin(yaw * Mth.DEG_TO_RAD), fz = Mth.cos(yaw * Mth.DEG_TO_RAD);
        // along the nose, up, and across it, each relative to the entity's origin
        double[][] tries = {
                {0, 0, 0}, {0, .55, 0}, {0, 1.05, 0},       // at the feet and above
                {.6, .05, 0}, {-.6, .05, 0}, {0, .05, .7}, {0, .05, -.7}, // beside
                {1.2, .55, 0}, {-1.2, .55, 0}, {0, 2.0, 0},
        };
        for (double[] t : tries) {
            // t[0] runs along the nose, t[2] across it and t[1] up. At yaw 0, {.6, .05, 0} moves
            // the vehicle 0.6 along z and 0.05 up.
            double x = at.x + fx * t[0] - fz * t[2];
            double z = at.z + fz * t[0] + fx * t[2];
            vehicle.snapTo(x, at.y + t[1], z, yaw, 0);
            // The vehicle stays at the first try with no collision. The order runs from the feet,
            // to above, to beside.
            if (level.noCollision(vehicle, vehicle.getBoundingBox())) return true;
        }
        // The vehicle is left at the last try's position, and request never adds it to the world.
        return false;
    }

    /**
     * Called from a vehicle's tick: a vehicle in water turns into a boat, and a kite resting on
     * the ground folds back into the body.
     */
    static void vehicleTick(ServerPlayer p, ShiftVehicle vehicle) {
        State s = state(p);
        if (vehicle.isInWater() && ServerConfig.get().boatForm && s.auto) {
            // Probes the water 0.3 above the vehicle's origin. If toBoat succeeds, it has
            // discarded this vehicle, so the method stops there.
            double surface = surface(vehicle.level(), vehicle.getX(), vehicle.getY() + 0.3, vehicle.getZ());
            if (!Double.isNaN(surface) && toBoat(p, vehicle, surface, vehicle.movement(), vehicle.getYRot())) return;
        }
        // A kite on dry ground without forward input folds after eight ticks.
        if (vehicle instanceof ShiftKite kite) {
            // Resting means on the ground, out of water, with the client's forward input not held.
            // Any other tick resets the count.
            boolean resting = kite.onGround() && !kite.isInWater()
                    && !p.getLastClientInput().forward();
            s.kiteGroundTicks = resting ? s.kiteGroundTicks + 1 : 0;
            // On the eighth resting tick in a row, the kite reforms with the normal short
            // cooldowns.
            if (s.kiteGroundTicks >= 8) reform(p, kite, null, false, false);
        }
    }

    /** A client reported a crash of its vehicle; with crashes on, the vehicle breaks apart. */
    static void crash(ServerPlayer p, int vehicleId, float speed) {
        // The report counts only if it names the vehicle the player rides now and crashes are
        // enabled in the server config.
        if (!(p.getVehicle() instanceof ShiftVehicle v) || v.getId() != vehicleId
                || !ServerConfig.get().crashes) return;
        if (DEBUG) Cubeshift.LOG.info("[debug] {} crashed a {} at {}", p.getName().getString(),
                v.form().id(), speed);
        reform(p, v, null, false, true);
    }

    /**
     * Puts the player's body back out of {@code vehicle}, at {@code at} if given. A bad spot
     * means a longer cooldown and, in water, swimming out first.
     */
    static void reform(ServerPlayer p, Entity vehicle, @Nullable Vec3 at, boolean badSpot, boolean crash) {
        ServerLevel level = (ServerLevel) vehicle.level();
        // Captured before the vehicle is discarded, so the sound plays where the vehicle was.
        Vec3 from = vehicle.position();
        State s = state(p);
        // Marks the coming dismount as intended, so tickPlayer does not apply the swim lock.
        s.reformed = true;
        if (crash) {
            // Tell everyone tracking the player, and the player.
            Net.Crashed msg = new Net.Crashed(p.getId());
            for (ServerPlayer seen : PlayerLookup.tracking(p))
                if (ServerPlayNetworking.canSend(seen, Net.Crashed.TYPE)) ServerPlayNetworking.send(seen, msg);
            if (ServerPlayNetworking.canSend(p, Net.Crashed.TYPE)) ServerPlayNetworking.send(p, msg);
        }
        // The player dismounts first, is then moved if a spot was given, and only then is the
        // vehicle removed.
        p.stopRiding();
        if (at != null) p.teleportTo(at.x, at.y, at.z);
        vehicle.discard();
        // Math.max keeps a longer cooldown already running. A bad spot waits 60 ticks, any other
        // reform 30.
        s.cooldown = Math.max(s.cooldown, badSpot ? 60 : 30);
        // A crash blocks the next form change for 20 ticks, any other reform for 6.
        s.changeCooldown = Math.max(s.changeCooldown, crash ? 20 : 6);
        // A bad spot in water forces the player to swim out before a new boat can form.
        if (badSpot && p.isInWater()) s.swimLock = true;
        level.playSound(null, from.x, from.y, from.z,
                crash ? Cubeshift.CRASH_SOUND : Cubeshift.SHIFT_SOUND,
                SoundSource.PLAYERS, crash ? 1.0f : 0.9f, crash ? 1.0f : 0.85f);
        if (DEBUG) Cubeshift.LOG.info("[debug] {} is a body again at {}{}", p.getName().getString(),
                BlockPos.containing(p.position()), crash ? " (crash)" : "");
    }

    public static Component name(Form form) {
        // The key is built from the form's id, the same key the form-off message uses for the
        // form's name.
        return Component.translatable("cubeshift.form." + form.id());
    }
}
