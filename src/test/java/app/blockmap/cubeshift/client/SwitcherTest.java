/*
 * Checks the form switcher screen. Holding the form key opens it, typed key codes and scrolls move
 * the selection, and releasing the key or pressing an apply key closes it and sends the chosen
 * form to the server, which puts the player in that vehicle. Each test sets lastForm to car before
 * fresh(), so the selection starts on Car.
 */
package app.blockmap.cubeshift.client;

import static app.blockmap.cubeshift.TestGame.client;
import static app.blockmap.cubeshift.TestGame.fresh;
import static app.blockmap.cubeshift.TestGame.serverDev;
import static app.blockmap.cubeshift.TestGame.start;
import static app.blockmap.cubeshift.TestGame.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.blockmap.cubeshift.Form;
import app.blockmap.cubeshift.ServerConfig;
import app.blockmap.cubeshift.ShiftLand;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** C4: the form switcher, held open by its key. */
class SwitcherTest {
    @BeforeEach
    void setUp() {
        ClientConfig.get().lastForm = "car";
        fresh();
    }

    /**
     * Renders one frame and keeps only the [screen] lines, the switcher's drawing commands.
     */
    private static List<String> screen() {
        return type("render").stream().filter(l -> l.startsWith("[screen]")).toList();
    }

    /**
     * The first text line is the selected form's title. It throws if no text is drawn.
     */
    private static String title(List<String> drawn) {
        return drawn.stream().filter(l -> l.startsWith("[screen] text")).findFirst().orElseThrow();
    }

    @Test
    void holdCycleAndReleaseToChange() throws Exception {
        type("press key.cubeshift.form", "tick");
        assertInstanceOf(FormSwitcherScreen.class, client().gui.screen());
        List<String> drawn = screen();
        assertEquals(5, drawn.stream().filter(l -> l.contains("gamemode_switcher/slot")).count());
        assertEquals(1, drawn.stream().filter(l -> l.contains("gamemode_switcher/selection")).count());
        assertTrue(title(drawn).contains("\"Car\""));
        assertTrue(drawn.stream().anyMatch(l -> l.contains("\"Release Key 10 to change form\"")));
        // Code 79 steps forward, car to minivan, and a scroll of -1 steps forward again, to bike.
        // Code 80 then steps back to minivan.
        type("type 79", "scroll -1");
        assertTrue(title(screen()).contains("\"Bike\""));
        type("type 80");
        assertTrue(title(screen()).contains("\"Minivan\""));
        type("release key.cubeshift.form", "tick");
        assertNull(client().gui.screen());
        // Releasing the form key applies the selection: the server player rides a minivan and
        // lastForm is saved.
        assertEquals(Form.MINIVAN, assertInstanceOf(ShiftLand.class, serverDev().getVehicle()).form);
        assertTrue(Files.readString(start().resolve("config/cubeshift.json")).contains("\"lastForm\": \"minivan\""));
    }

    @Test
    void ridingItStartsOnTheBodyAndTheCurrentFormSendsNothing() {
        // Already in a minivan, the screen opens on Body. Two forward steps, body to car to
        // minivan, land on the current form, so no cubeshift:shift line is printed and the vehicle
        // stays the same entity.
        type("/cubeshift form minivan", "tick 8", "press key.cubeshift.form", "tick");
        assertTrue(title(screen()).contains("\"Body\""));
        Entity van = serverDev().getVehicle();
        List<String> out = type("type 79", "type 79", "release key.cubeshift.form", "tick");
        assertFalse(out.stream().anyMatch(l -> l.contains("cubeshift:shift")), "the minivan again is no change");
        assertSame(van, serverDev().getVehicle());
    }

    @Test
    void formsTheServerForbidsAreFadedAndSkipped() {
        // The minivan is forbidden before fresh() rejoins. Its slot at uv 32 0 is drawn with tint
        // #66FFFFFF, and stepping forward from car skips it.
        ServerConfig.get().minivan = false;
        try {
            fresh();
            type("press key.cubeshift.form", "tick");
            List<String> drawn = screen();
            assertTrue(drawn.stream().anyMatch(l -> l.contains("uv 32 0") && l.contains("tint #66FFFFFF")), "the minivan slot is faded");
            type("type 79");
            assertTrue(title(screen()).contains("\"Bike\""), "car to bike, past the minivan");
            // Code 40 applies at once: the screen closes and the player rides a bike while the
            // form key is still held.
            type("type 40", "tick");
            assertNull(client().gui.screen(), "an apply key chooses");
            assertEquals(Form.BIKE, ((ShiftLand) serverDev().getVehicle()).form);
        } finally {
            ServerConfig.get().minivan = true;
            fresh();
        }
    }
}
