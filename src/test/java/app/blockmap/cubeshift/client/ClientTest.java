/*
 * Checks the client side of the mod by typing lines into the once-started game through TestGame
 * and asserting on what those lines print, on the client and server config objects, and on the
 * server's view of the player. Each test begins with fresh(), which returns the player to a
 * just-joined state with no screen. Tests that change ServerConfig call fresh() after the change,
 * so the client joins under the new rules, and set the values back and rejoin in finally.
 */
package app.blockmap.cubeshift.client;

import static app.blockmap.cubeshift.TestGame.client;
import static app.blockmap.cubeshift.TestGame.fresh;
import static app.blockmap.cubeshift.TestGame.serverDev;
import static app.blockmap.cubeshift.TestGame.start;
import static app.blockmap.cubeshift.TestGame.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.blockmap.cubeshift.Form;
import app.blockmap.cubeshift.ServerConfig;
import app.blockmap.cubeshift.ShiftVehicle;
import app.blockmap.cubeshift.Shifting;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** C2, C3, C5 (with S9), C9 and C15: the client's keys, rules and joining. */
class ClientTest {
    @BeforeEach
    void setUp() {
        fresh();
    }

    /**
     * A press is a press, a release and one tick, and it returns every printed line, so overlay
     * and sound lines can be searched.
     */
    private static List<String> press(String key) {
        return type("press " + key, "release " + key, "tick");
    }

    @Test
    void theBoatKeyFlipsSavesAndTellsTheServer() throws Exception {
        // The current value is read first, and each assertion is phrased against it, so the test
        // passes whichever way the config starts.
        boolean was = ClientConfig.get().boatForm;
        assertTrue(press("key.cubeshift.boat").contains(was ? "[overlay] Boat form: off" : "[overlay] Boat form: on"));
        assertEquals(!was, ClientConfig.get().boatForm);
        // The flip is also written to config/cubeshift.json under the game dir that start()
        // created.
        assertTrue(Files.readString(start().resolve("config/cubeshift.json")).contains("\"boatForm\": " + !was));
        // The server's auto flag follows the client's boat setting, and the second press puts both
        // back where the test found them.
        assertEquals(!was, Shifting.isAuto(serverDev()));
        press("key.cubeshift.boat");
        assertEquals(was, Shifting.isAuto(serverDev()));
    }

    @Test
    void theDisguiseKeyFlipsAndSaves() throws Exception {
        boolean was = ClientConfig.get().disguise;
        assertTrue(press("key.cubeshift.disguise").contains(was ? "[overlay] Block disguise: off" : "[overlay] Block disguise: on"));
        assertTrue(Files.readString(start().resolve("config/cubeshift.json")).contains("\"disguise\": " + !was));
        press("key.cubeshift.disguise");
        assertEquals(was, ClientConfig.get().disguise);
    }

    @Test
    void theHornHonksEachLandVehicleAtMostEverySixTicks() {
        assertFalse(press("key.cubeshift.horn").stream().anyMatch(l -> l.contains("horn")), "on foot nothing is sent");
        type("/cubeshift form car", "tick");
        assertTrue(press("key.cubeshift.horn").stream().anyMatch(l -> l.startsWith("[sound] cubeshift:horn_car") && l.contains("pitch 1.00")));
        // Six ticks is the per-vehicle cooldown: a second press at once prints no horn line, and
        // the tick 6 before each later form clears it. Car and minivan share the car horn and
        // differ only in pitch, 1.00 against 0.88.
        assertFalse(press("key.cubeshift.horn").stream().anyMatch(l -> l.contains("horn")), "again within six ticks");
        type("tick 6", "/cubeshift form bike", "tick");
        assertTrue(press("key.cubeshift.horn").stream().anyMatch(l -> l.startsWith("[sound] cubeshift:horn_bike")));
        type("tick 6", "/cubeshift form minivan", "tick");
        assertTrue(press("key.cubeshift.horn").stream().anyMatch(l -> l.startsWith("[sound] cubeshift:horn_car") && l.contains("pitch 0.88")));
    }

    @Test
    void joiningTakesTheServersRulesAndLeavingDropsThem() {
        // Both rules are turned off before fresh() rejoins, so the client receives them. Leaving
        // brings back the client defaults, car allowed and crashes on.
        ServerConfig.get().car = false;
        ServerConfig.get().crashes = false;
        try {
            fresh();
            assertFalse(ClientRules.allows(Form.CAR));
            assertTrue(ClientRules.allows(Form.KITE));
            assertFalse(ShiftVehicle.crashesAllowed);
            type("leave");
            assertTrue(ClientRules.allows(Form.CAR));
            assertTrue(ShiftVehicle.crashesAllowed);
        } finally {
            // The server is put back to true and rejoined even if an assertion failed, so later
            // tests see both allowed.
            ServerConfig.get().car = true;
            ServerConfig.get().crashes = true;
            fresh();
        }
    }

    @Test
    void leavingClearsTheShapes() {
        type("/cubeshift form car", "tick 3");
        // The id is taken before leaving, because after leave the shape table no longer has an
        // entry for it.
        int id = client().player.getId();
        assertEquals(Forms.Shape.CAR, Forms.get(id).to);
        type("leave");
        assertNull(Forms.get(id));
        type("join", "tick");
        // Rejoining makes a new player, so its id is read again rather than reusing id.
        assertEquals(Forms.Shape.BODY, Forms.get(client().player.getId()).to);
    }
}
