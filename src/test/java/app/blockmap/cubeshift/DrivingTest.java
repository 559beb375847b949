/*
 * Checks driving and flying from the client side. Scripted key holds, looks and ticks move the
 * player's vehicle, then its positions, shown-state fields, particle counts and playing sound
 * loops are compared with the LandSpec numbers and with each other. speed measures only the ground
 * distance covered in the tick that just ran. drive asks for a land form and waits ten ticks so
 * the vehicle has settled before keys are held. Tests end with "hold" and no keys, so the vehicle
 * is not left accelerating.
 */
package app.blockmap.cubeshift;

import static app.blockmap.cubeshift.TestGame.client;
import static app.blockmap.cubeshift.TestGame.dev;
import static app.blockmap.cubeshift.TestGame.fresh;
import static app.blockmap.cubeshift.TestGame.serverDev;
import static app.blockmap.cubeshift.TestGame.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** C6 to C8: driving, flying, and what the vehicles show and sound like while they do. */
class DrivingTest {
    @BeforeEach
    void setUp() {
        fresh();
    }

    /** Distance moved over the last tick, along the ground. */
    private static double speed(Entity e) {
        // Uses the previous-tick fields xo and zo. A move of 0.3 along x and 0.4 along z gives
        // 0.5.
        return Math.hypot(e.getX() - e.xo, e.getZ() - e.zo);
    }

    private static ShiftLand drive(String form) {
        type("/cubeshift form " + form, "tick 10");
        // dev() is the client player, so the returned ShiftLand is the client copy whose display
        // fields the tests read.
        return assertInstanceOf(ShiftLand.class, dev().getVehicle());
    }

    private static SoundInstance sound(String id) {
        // Returns the first playing sound with exactly that identifier, or null when none plays,
        // which lets a test check that a loop has stopped.
        return client().getSoundManager().getPlaying().stream().filter(s -> s.getIdentifier().toString().equals(id))
                .findFirst().orElse(null);
    }

    @Test
    void throttleBrakeReverseAndSteering() {
        ShiftLand car = drive("car");
        type("hold forward", "tick 10");
        // The speed after ten ticks is a baseline: fifty ticks later it must be higher, yet no
        // more than top speed plus a small rounding tolerance.
        double early = speed(car);
        type("tick 50");
        assertTrue(speed(car) > early && speed(car) <= LandSpec.CAR.topSpeed() + 1e-3, "accelerates towards top speed: " + speed(car));
        // The car starts at x 0.5, so any sideways slip while heading straight shows up as a
        // nonzero difference.
        assertEquals(0, car.getX() - 0.5, 1e-3, "straight along yaw 0, which faces +z");
        type("hold forward right", "tick 10");
        assertTrue(car.getYRot() > 5, "right turns the heading clockwise: " + car.getYRot());
        // With every key released for 120 ticks the car rolls to a full stop before reverse is
        // tried from rest.
        type("hold", "tick 120");
        assertEquals(0, speed(car), 1e-6, "coasting stops");
        double z = car.getZ();
        type("hold back", "tick 40");
        assertTrue(car.getZ() < z, "back reverses from a standstill");
        assertTrue(speed(car) <= LandSpec.CAR.reverse() + 1e-3);
    }

    @Test
    void turboGoesPastTopSpeedAndTheHandBrakeDrifts() {
        // Moved to z -120 for a long run of open ground ahead, since turbo builds speed over 90
        // ticks.
        type("/tp 0.5 64 -120", "tick");
        ShiftLand car = drive("car");
        type("hold forward sprint", "tick 90");
        assertTrue(speed(car) > LandSpec.CAR.topSpeed(), "turbo: " + speed(car));
        assertTrue(client().level.particleCounts().getOrDefault("minecraft:flame", 0) > 0, "exhaust flames");
        // The smoke count is taken before the hand-brake turn, so any later rise comes from the
        // drift.
        int smoke = client().level.particleCounts().getOrDefault("minecraft:white_smoke", 0);
        // Jump is held as the hand brake together with forward and right, while still at turbo
        // speed.
        type("hold forward right jump", "tick 8");
        assertTrue(car.driftVis, "a hand-brake turn at speed slides sideways");
        assertTrue(client().level.particleCounts().getOrDefault("minecraft:white_smoke", 0) > smoke, "tyre smoke");
        SoundInstance skid = sound("cubeshift:skid");
        assertTrue(skid != null && skid.getVolume() > 0.2f, "the skid loop sounds");
        type("hold", "tick 100");
    }

    @Test
    void eachLandFormDrivesWithItsOwnNumbers() {
        double[] top = new double[3];
        String[] forms = {"car", "minivan", "bike"};
        for (int i = 0; i < 3; i++) {
            // Each form starts from a fresh game at the same spot, so the three speeds are
            // measured over the same ground and the same number of ticks.
            fresh();
            type("/tp 0.5 64 -120", "tick");
            ShiftLand v = drive(forms[i]);
            type("hold forward", "tick 100");
            top[i] = speed(v);
            type("hold");
        }
        // The speed in the last of 100 ticks stands for top speed: bike above car, car above
        // minivan.
        assertTrue(top[1] < top[0] && top[0] < top[2], "minivan slower than car slower than bike");
        assertTrue(top[1] <= LandSpec.MINIVAN.topSpeed() + 1e-3 && top[2] <= LandSpec.BIKE.topSpeed() + 1e-3);
    }

    @Test
    void aSlowRunIntoAWallBumpsBack() {
        // Starting at z 95 leaves too short a run to reach crash speed before the wall at z 100,
        // so the car only bumps and stays a ShiftLand.
        type("/tp 0.5 64 95", "tick");
        drive("car");
        List<String> out = type("hold forward", "tick 20");
        assertTrue(out.stream().anyMatch(l -> l.contains("[sound] cubeshift:bump")), String.join("\n", out));
        assertInstanceOf(ShiftLand.class, serverDev().getVehicle(), "no crash");
        type("hold");
    }

    @Test
    void theCarsShownStateAndEngineFollowTheDriving() {
        ShiftLand car = drive("car");
        SoundInstance engine = sound("cubeshift:engine_car");
        // Idle pitch and wheel spin are read while the car stands still, as baselines for the
        // driving that follows.
        float idle = engine.getPitch();
        float spin = car.spin;
        type("hold forward", "tick 30");
        assertTrue(car.spin > spin + 1, "wheels spin with the distance rolled");
        assertTrue(engine.getPitch() > idle, "pitch rises with speed");
        assertFalse(car.airVis);
        type("hold forward left", "tick 5");
        // Holding left gives a negative steer value.
        assertTrue(car.steerVis < 0, "the wheels steer with the keys: " + car.steerVis);
        type("hold", "/cubeshift form body", "tick 2");
        // Changing back to body removes the car, and its engine loop must stop with it.
        assertNull(sound("cubeshift:engine_car"), "the loops stop when the car is gone");
    }

    @Test
    void theKiteLaunchesGlidesTurnsAndLands() {
        type("/tp 0.5 64 -120", "tick", "/cubeshift form kite", "tick 3");
        ShiftKite kite = assertInstanceOf(ShiftKite.class, dev().getVehicle());
        // Three ticks after forming, the kite is already above ground level and ahead of its
        // starting z of -120.
        assertTrue(kite.getY() > 65 && kite.getZ() > -119, "forward and up off the ground");
        type("tick 40");
        double high = kite.getY();
        type("tick 40");
        assertTrue(kite.getY() < high, "gliding loses height");
        SoundInstance wind = sound("minecraft:item.elytra.flying");
        assertTrue(wind.getVolume() > 0, "the wind loop follows the speed");
        type("look 60 0", "tick 20");
        // After twenty ticks the heading matches a look yaw of 60 within one degree.
        assertEquals(60, kite.getYRot(), 1, "turns to the look");
        double before = speed(kite);
        type("hold forward", "tick 20");
        assertTrue(speed(kite) > before, "forward adds thrust");
        type("hold", "tick 200");
        assertNull(dev().getVehicle(), "landed, slowed and folded");
    }

    @Test
    void theKiteCrashesIntoAWallOrADive() {
        // A look pitch of 17 points the kite downwards, and forward thrust carries it from z 30
        // into the wall at z 100 within 80 ticks.
        type("/tp 0.5 64 30", "tick", "/cubeshift form kite", "hold forward", "look 0 17");
        List<String> out = type("tick 80");
        assertTrue(out.stream().anyMatch(l -> l.contains("[sound] cubeshift:crash")), "into the wall at z 100");
        // Levels the look, lets the first crash settle, then forms a second kite far from the wall
        // for the landing check.
        type("hold", "look 0 0", "tick 25", "/tp 0.5 64 -120", "tick", "/cubeshift form kite", "tick 3");
        // A long dive levels off near 1.08 blocks a tick, so the hard landing is given its speed here.
        dev().getVehicle().setDeltaMovement(0, -1.5, 0);
        out = type("tick 3");
        assertTrue(out.stream().anyMatch(l -> l.contains("[sound] cubeshift:crash")), "a hard landing");
    }
}
