/*
 * Plays looping engine, skid and wind sounds for client vehicles and keeps them in step with each
 * vehicle. start picks the sound set by vehicle kind, after which the sound manager ticks each
 * instance. Follow.tick moves the sound onto the vehicle and stops it once the vehicle is removed
 * or the setting is off. It mutes the sound while the level's tick rate is not running normally,
 * and otherwise calls the subclass update. Each update reads only the vehicle's shown state
 * (speedVis, airVis, driftVis and key bits) and writes volume and pitch.
 */
package app.blockmap.cubeshift.client;

import app.blockmap.cubeshift.Cubeshift;
import app.blockmap.cubeshift.Form;
import app.blockmap.cubeshift.ShiftKite;
import app.blockmap.cubeshift.ShiftLand;
import app.blockmap.cubeshift.ShiftVehicle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Client-side engine, skid and wind sounds: each vehicle gets looping tickable
 * sounds that follow it and set their own volume and pitch every tick from the
 * vehicle's shown speed and inputs.
 */
final class VehicleSounds {
    private VehicleSounds() {
    }

    /** Starts the looping sounds for a vehicle, if engine sounds are enabled. */
    static void start(Entity veh) {
        // The setting is also checked on every tick, so turning it off stops loops that are
        // already playing.
        if (!ClientConfig.get().engineSounds) return;
        Minecraft mc = Minecraft.getInstance();
        if (veh instanceof ShiftLand l) {
            // Any form other than minivan or bike gets the car engine.
            SoundEvent engine = l.form == Form.MINIVAN ? Cubeshift.ENGINE_VAN
                    : l.form == Form.BIKE ? Cubeshift.ENGINE_BIKE : Cubeshift.ENGINE_CAR;
            mc.getSoundManager().play(new Engine(l, engine));
            mc.getSoundManager().play(new Skid(l));
        } else if (veh instanceof ShiftKite k) {
            // The base argument selects the behaviour in Wind.update: 1f for the speed loop, 0f
            // for the airborne loop.
            mc.getSoundManager().play(new Wind(k, SoundEvents.ELYTRA_FLYING, 1f));
            mc.getSoundManager().play(new Wind(k, Cubeshift.SAIL_SOUND, 0f));
        }
    }

    /** Shared follow-the-vehicle lifecycle for our loops. */
    abstract static class Follow extends AbstractTickableSoundInstance {
        final ShiftVehicle vehicle;

        Follow(ShiftVehicle v, SoundEvent e) {
            super(e, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            vehicle = v;
            looping = true;
            delay = 0;
            // Loops begin silent; canStartSilent returning true lets the manager start them
            // anyway, so update can raise the volume later.
            volume = 0f;
            x = v.getX();
            y = v.getY();
            z = v.getZ();
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public void tick() {
            if (vehicle.isRemoved() || !ClientConfig.get().engineSounds) {
                // A stopped instance does not come back; only another start call plays new loops.
                stop();
                return;
            }
            // Follow the vehicle, half a block above its position.
            x = vehicle.getX();
            y = vehicle.getY() + 0.5;
            z = vehicle.getZ();
            if (!vehicle.level().tickRateManager().runsNormally()) {
                // The sound is muted rather than stopped, and update is skipped, so rev and pitch
                // keep their values until ticking resumes.
                volume = 0f;
                return;
            }
            update();
        }

        /** Runs every tick: set volume and pitch from the vehicle's state. */
        abstract void update();
    }

    /** Engine loop, pitch and volume from speed and throttle. */
    static final class Engine extends Follow {
        private final ShiftLand land;
        private float rev;

        Engine(ShiftLand l, SoundEvent e) {
            super(l, e);
            land = l;
            pitch = 0.6f; // starting pitch before the first update
        }

        @Override
        void update() {
            // Pitch climbs through three speed bands, like gears.
            float top = land.spec.topSpeed();
            float v = Math.abs(land.speedVis); // speedVis is signed; use its magnitude
            boolean throttle = land.key(ShiftVehicle.K_FORWARD) || land.key(ShiftVehicle.K_BACK);
            boolean turbo = land.key(ShiftVehicle.K_SPRINT) && land.key(ShiftVehicle.K_FORWARD);
            // rev eases toward the throttle input
            rev += ((throttle ? 1f : 0f) - rev) * 0.15f;
            float r = Mth.clamp(v / top, 0f, 2.5f);
            // r is speed over top speed, capped at 2.5. gear rises 0..1 over r 0..0.33, restarts
            // from 0 over 0.33..0.7, then climbs again up to 1.6, so the target pitch drops at
            // each band edge. Example: r 0.5 gives (0.5 - 0.33) / 0.37 ≈ 0.46.
            float gear = r < 0.33f ? r / 0.33f : r < 0.7f ? (r - 0.33f) / 0.37f
                    : Math.min(1.6f, (r - 0.7f) / 0.5f);
            float base = land.form == Form.BIKE ? 0.75f : land.form == Form.MINIVAN ? 0.55f : 0.65f;
            // Example: a car (base 0.65) at r 0.5 with rev 1, no turbo and on the ground targets
            // 0.65 + 0.55 × 0.46 + 0.12 ≈ 1.02.
            float p = base + 0.55f * gear + 0.12f * rev + (turbo ? 0.15f : 0f) + (land.airVis ? 0.25f * rev : 0f);
            // Pitch moves 35% of the way to the clamped target each tick, so gear drops glide
            // instead of jumping.
            pitch += (Mth.clamp(p, 0.5f, 2.0f) - pitch) * 0.35f;
            float vol = 0.32f + 0.25f * rev + 0.25f * Math.min(1f, r);
            volume = Mth.clamp(vol, 0f, 0.95f);
        }
    }

    /** Tire-squeal loop while the car slides. */
    static final class Skid extends Follow {
        private final ShiftLand land;

        Skid(ShiftLand l) {
            super(l, Cubeshift.SKID_SOUND);
            land = l;
        }

        @Override
        void update() {
            // Sliding means a shown drift, or the hand-brake (jump) held above speed 0.3 while on the ground.
            boolean sliding = land.driftVis
                    || (land.key(ShiftVehicle.K_JUMP) && Math.abs(land.speedVis) > 0.3f && !land.airVis);
            float target = sliding ? Mth.clamp(0.35f + Math.abs(land.speedVis) * 0.4f, 0f, 0.9f) : 0f;
            // Volume eases 40% per tick toward the target, which fades the squeal out smoothly,
            // while pitch is set directly.
            volume += (target - volume) * 0.4f;
            pitch = 0.9f + Math.min(0.3f, Math.abs(land.speedVis) * 0.15f);
        }
    }

    /**
     * Wind loops for a kite: the base loop ({@code base > 0}) grows with speed;
     * the other plays while airborne and goes silent on the ground.
     */
    static final class Wind extends Follow {
        private final ShiftKite kite;
        private final float base;

        Wind(ShiftKite k, SoundEvent e, float base) {
            super(k, e);
            kite = k;
            this.base = base;
        }

        @Override
        void update() {
            float v = kite.speedVis;
            if (base > 0f) {
                // Silent below speed 0.25. Example: v 1 gives (1 - 0.25) × 0.55 = 0.4125.
                volume = Mth.clamp((v - 0.25f) * 0.55f, 0f, 0.8f);
                pitch = 0.85f + Mth.clamp(v * 0.25f, 0f, 0.4f);
            } else {
                // Only this loop checks onGround, so the speed loop keeps playing on the ground.
                volume = kite.onGround() ? 0f : Mth.clamp(0.25f + v * 0.35f, 0f, 0.75f);
                pitch = 0.8f + Mth.clamp(v * 0.3f, 0f, 0.6f);
            }
        }
    }
}
