/*
 * Exercises the server side of shifting by scripting a player through TestGame. The steps are
 * teleports into and out of the pool near x 15.5, z 0.5, typed commands, held keys and ticks.
 * Results are checked on the server player's vehicle and on its client copy. Tests that change the
 * world with /fill, or change the shared ServerConfig, undo it in a finally block, so a failed
 * assertion does not leave the change for the next test. Alex, a second player connected through
 * TestGame, covers cases that need a rider other than the scripted one.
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
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Input;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** S4 to S10: the server side of shifting, driven as a player would. */
class ShiftingTest {
    @BeforeEach
    void setUp() {
        fresh();
    }

    /**
     * True when any captured line contains the text, so a test can match a tagged message such as
     * "[sound] ..." without the rest of the line.
     */
    private static boolean printed(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    @Test
    void aSwimmerAtTheSurfaceBecomesABoat() {
        // x 15.5 at y 63 puts the player at the surface of the pool's water, where three ticks
        // form the automatic boat.
        List<String> out = type("/tp 15.5 63 0.5", "tick 3");
        assertInstanceOf(ShiftBoat.class, serverDev().getVehicle());
        assertInstanceOf(ShiftBoat.class, dev().getVehicle());
        assertTrue(printed(out, "[sound] cubeshift:shift"));
    }

    @Test
    void noBoatWithTheSettingOffAndNoneAgainUntilDry() {
        // With the setting off, the swimmer stays unmounted for all ten ticks.
        type("/cubeshift boat false", "/tp 15.5 63 0.5", "tick 10");
        assertNull(serverDev().getVehicle());
        type("/cubeshift boat true", "tick 3");
        assertInstanceOf(ShiftBoat.class, serverDev().getVehicle());
        // Dropped out by the setting: swim locked, so turning it back on forms nothing in the water.
        type("/cubeshift boat false", "/cubeshift boat true", "tick 40");
        assertNull(serverDev().getVehicle());
        // Stepping onto dry ground at x 5.5 clears the swim lock, so wading back into the pool
        // forms a boat again.
        type("/tp 5.5 64 0.5", "tick 3", "/tp 15.5 63 0.5", "tick 25");
        assertInstanceOf(ShiftBoat.class, serverDev().getVehicle());
    }

    @Test
    void aBoatSteeredAtTheShoreStandsItsRiderOnIt() {
        // Steering forward from z 5.5 for 30 ticks runs the boat into the shore, where the rider
        // is stood on the grass at height 64.
        type("/tp 15.5 63 5.5", "tick 3", "hold forward", "tick 30", "hold", "tick");
        assertNull(serverDev().getVehicle());
        assertEquals(64.0, dev().getY(), 1e-6);
        assertTrue(dev().getZ() > 9, "on the grass past the pool's edge at z 9: " + dev().getZ());
    }

    @Test
    void aBoatAgroundFourTicksReformsItsRiderWhereItIs() {
        type("/tp 15.5 63 0.5", "tick 3");
        Entity boat = serverDev().getVehicle();
        assertNotNull(boat);
        try {
            // Replacing the pool's water with air leaves the boat falling, and four ticks are not
            // yet enough for it to count as aground.
            type("/fill 14 61 -1 17 63 2 air", "tick 4");
            assertSame(boat, serverDev().getVehicle(), "still falling to the pool's floor");
            type("tick 30");
            assertNull(serverDev().getVehicle());
            assertTrue(boat.isRemoved());
            // The rider reappears within half a block of where the boat was.
            assertEquals(15.5, dev().getX(), 0.5);
        } finally {
            type("/fill 14 61 -1 17 63 2 water");
        }
    }

    @Test
    void requestsAreRefusedWithTheirReasons() {
        // ServerConfig.get() is shared by every test, so the switch is restored in finally even
        // when the assertion fails.
        ServerConfig.get().minivan = false;
        try {
            assertTrue(printed(type("/cubeshift form minivan"), "[overlay] Minivan is turned off on this server"));
        } finally {
            ServerConfig.get().minivan = true;
        }
        type("/tp 15.5 63 0.5", "tick 3");
        assertTrue(printed(type("/cubeshift form car"), "[overlay] You can't change form in water"));
        // A 5 by 3 by 5 stone block surrounds the player, with a one-wide, two-high pocket of air:
        // room to stand, but not for the car.
        type("/tp 0.5 64 40", "/fill -2 64 38 2 66 42 stone", "/fill 0 64 40 0 65 40 air", "tick 2");
        try {
            assertTrue(printed(type("/cubeshift form car"), "[overlay] No room here for the Car"));
            assertNull(serverDev().getVehicle());
        } finally {
            type("/fill -2 64 38 2 66 42 air");
        }
    }

    @Test
    void changingFormsReplacesTheVehicleAndWaitsOutTheCooldown() {
        type("/cubeshift form car", "tick");
        Entity car = serverDev().getVehicle();
        Entity carCopy = dev().getVehicle();
        type("/cubeshift form kite", "tick");
        // The second request, one tick after the first, is ignored. The same request after six
        // more ticks replaces the car.
        assertSame(car, serverDev().getVehicle(), "a second change within the cooldown does nothing");
        type("tick 6", "/cubeshift form kite", "tick");
        assertInstanceOf(ShiftKite.class, serverDev().getVehicle());
        assertInstanceOf(ShiftKite.class, dev().getVehicle());
        assertTrue(car.isRemoved());
        assertTrue(carCopy.isRemoved());
        // The client level no longer has an entity under the car's id, so the removal reached the
        // client too.
        assertNull(client().level.getEntity(car.getId()));
        type("tick 6", "/cubeshift form body", "tick");
        assertNull(serverDev().getVehicle());
        assertNull(dev().getVehicle());
    }

    @Test
    void aCarDrivenIntoThePoolBecomesABoat() {
        // Yaw -90 faces +x, so driving forward from x 5 heads towards the pool near x 15.
        type("/tp 5 64 0.5 -90 0", "tick", "/cubeshift form car", "tick 10", "hold forward", "tick 30", "hold");
        assertInstanceOf(ShiftBoat.class, serverDev().getVehicle());
    }

    @Test
    void aKiteRestingOnTheGroundFoldsAfterEightTicks() {
        type("/tp 0.5 64 -120", "/cubeshift form kite", "tick 200");
        assertNull(serverDev().getVehicle(), "the glide ends on the grass and the kite folds");
        // Six ticks pass before asking again, as after the other form changes. Holding forward
        // then keeps the kite flying beyond the point where the first one folded.
        type("/tp 0.5 64 -120", "tick 6", "/cubeshift form kite", "tick 100", "hold forward", "tick 100");
        assertInstanceOf(ShiftKite.class, serverDev().getVehicle(), "forward held keeps it up");
    }

    @Test
    void ridersKeysAreSyncedAndARiderlessVehicleGoes() {
        type("connect Alex");
        ServerPlayer alex = Main.server().getPlayerList().getPlayerByName("Alex");
        try {
            // Asks for Alex's car directly on the server, without a typed command.
            Shifting.request(alex, Form.CAR);
            ShiftVehicle car = (ShiftVehicle) alex.getVehicle();
            // The vanilla Input flags are forward, backward, left, right, jump, shift and sprint.
            // Only forward and sprint are set, and after one tick the client copy must report the
            // matching key bits.
            alex.setLastClientInput(new Input(true, false, false, false, false, false, true));
            type("tick");
            ShiftVehicle copy = (ShiftVehicle) client().level.getEntity(car.getId());
            assertEquals(ShiftVehicle.K_FORWARD | ShiftVehicle.K_SPRINT, copy.keys());
            // Ordinary damage, even 100 points, leaves the vehicle in place.
            assertFalse(car.hurtServer(Main.server().overworld(), new DamageSource(DamageType.GENERIC), 100));
            // Disconnecting the only rider removes the vehicle both on the server and as the
            // client copy.
            type("disconnect Alex", "tick");
            assertTrue(car.isRemoved());
            assertTrue(copy.isRemoved());
        } finally {
            // Disconnects here only when the test stopped before the disconnect above.
            if (!alex.isRemoved()) type("disconnect Alex");
        }
    }

    @Test
    void onlyDamageThatBypassesInvulnerabilityRemovesAVehicle() {
        type("/cubeshift form car", "tick");
        ShiftVehicle car = (ShiftVehicle) serverDev().getVehicle();
        assertFalse(car.hurtServer(Main.server().overworld(), new DamageSource(DamageType.GENERIC), 100));
        // GENERIC_KILL bypasses invulnerability, so even one point removes the vehicle.
        assertTrue(car.hurtServer(Main.server().overworld(), new DamageSource(DamageType.GENERIC_KILL), 1));
        assertTrue(car.isRemoved());
    }

    @Test
    void aCrashIntoAWallReformsTheDriverAndTellsThem() {
        // A stone wall from x -8 to 8 at z 80 stands in the car's path. Sprint gives turbo, which
        // reaches crash speed within 90 ticks.
        type("/fill -8 64 80 8 70 80 stone", "/cubeshift form car", "tick 10", "hold forward sprint");
        try {
            List<String> out = type("tick 90");
            assertTrue(printed(out, "[sound] cubeshift:crash"), "a crash at turbo speed");
            assertNull(serverDev().getVehicle());
            // After the crash the driver is reformed and stands at ground height 64.
            assertEquals(64.0, dev().getY(), 1e-6);
        } finally {
            type("hold", "/fill -8 64 80 8 70 80 air");
        }
    }

    @Test
    void withCrashesOffTheWallOnlyBumps() {
        ServerConfig.get().crashes = false;
        try {
            // fresh() runs again after the config change so ShiftVehicle.crashesAllowed picks it
            // up. It runs once more in finally, restoring the value checked at the end.
            fresh();
            assertFalse(ShiftVehicle.crashesAllowed);
            type("/fill -8 64 80 8 70 80 stone", "/cubeshift form car", "tick 10", "hold forward sprint");
            List<String> out = type("tick 90");
            assertFalse(printed(out, "cubeshift:crash"));
            assertTrue(printed(out, "[sound] cubeshift:bump"));
            assertInstanceOf(ShiftLand.class, serverDev().getVehicle());
        } finally {
            ServerConfig.get().crashes = true;
            type("hold", "/fill -8 64 80 8 70 80 air");
            fresh();
        }
        assertTrue(ShiftVehicle.crashesAllowed);
    }

    @Test
    void aCrashTheServerCannotHearIsRefused() {
        type("/cubeshift form car", "tick");
        // Takes the client copy, so the crash report below starts on the client side.
        ShiftVehicle car = (ShiftVehicle) dev().getVehicle();
        // After leaving, the report has no server to reach. It is refused, and the copy is not
        // marked as crashed.
        type("leave");
        car.reportCrash(2f);
        assertFalse(car.hasCrashed(), "refused, so it can be driven again");
        type("join");
    }

    @Test
    void joinSendsRulesAndThePreferenceAndLeavingForgets() {
        assertTrue(Shifting.isAuto(serverDev()));
        client().getConnection();
        // Pressing and releasing the boat key sends the preference payload that turns automatic
        // boats off on the server.
        type("press key.cubeshift.boat", "release key.cubeshift.boat", "tick");
        assertFalse(Shifting.isAuto(serverDev()), "the preference payload set it");
        // Leaving and joining again re-sends the stored preference, so the server still has it
        // off.
        type("leave", "join");
        assertFalse(Shifting.isAuto(serverDev()), "sent again on join");
        type("press key.cubeshift.boat", "release key.cubeshift.boat", "tick");
        type("connect Alex");
        ServerPlayer alex = Main.server().getPlayerList().getPlayerByName("Alex");
        // canSend is false for Alex, so the server has no way to send Alex the rules payload.
        assertFalse(net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.canSend(alex, Net.Rules.TYPE));
        Shifting.setAuto(alex, false, false);
        // Alex's preference is dropped on disconnect, so after reconnecting automatic boats are on
        // again.
        type("disconnect Alex", "connect Alex");
        assertTrue(Shifting.isAuto(Main.server().getPlayerList().getPlayerByName("Alex")), "forgotten on leaving");
        type("disconnect Alex");
    }
}
