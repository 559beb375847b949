/*
 * Drives the /cubeshift boat and /cubeshift form commands through TestGame in two ways: as typed
 * chat lines whose printed output is searched, and as direct dispatches whose integer result is
 * checked. Each test starts from fresh(). It then reads state on both the server player from
 * serverDev() and its client copy from dev(), so a form change is seen on both sides. A test that
 * connects a second player disconnects it in a finally block, so later tests again have only one
 * player.
 */
package app.blockmap.cubeshift;

import static app.blockmap.cubeshift.TestGame.command;
import static app.blockmap.cubeshift.TestGame.dev;
import static app.blockmap.cubeshift.TestGame.fresh;
import static app.blockmap.cubeshift.TestGame.serverDev;
import static app.blockmap.cubeshift.TestGame.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.suggestion.Suggestion;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** S2 and S3: /cubeshift boat and /cubeshift form. */
class CommandTest {
    @BeforeEach
    void setUp() {
        fresh();
    }

    @Test
    void boatShowsAndSetsTheAutomaticBoat() {
        assertTrue(type("/cubeshift boat").contains("[chat] Boat form: on"));
        // The command's result follows the setting: 1 while the boat form is on, and 0 once it has
        // been turned off below.
        assertEquals(1, command(serverDev().createCommandSourceStack(), "cubeshift boat"));
        assertTrue(type("/cubeshift boat false").contains("[overlay] Boat form: off"));
        assertTrue(type("/cubeshift boat").contains("[chat] Boat form: off"));
        assertEquals(0, command(serverDev().createCommandSourceStack(), "cubeshift boat"));
        type("/cubeshift boat true");
        // The setting is put back to true before the test ends, and isAuto confirms the server
        // player reads it as on.
        assertTrue(Shifting.isAuto(serverDev()));
    }

    @Test
    void turningTheBoatOffDropsTheRiderOutOfIt() {
        // The teleport lands in water at the pool surface, and three ticks are enough for the
        // automatic boat to form under the rider.
        type("/tp 15.5 63 0.5", "tick 3");
        assertInstanceOf(ShiftBoat.class, serverDev().getVehicle());
        type("/cubeshift boat false", "tick");
        assertNull(serverDev().getVehicle());
        assertNull(dev().getVehicle());
        type("/cubeshift boat true");
    }

    @Test
    void formShowsAndAsksForAForm() {
        CommandSourceStack source = serverDev().createCommandSourceStack();
        assertTrue(type("/cubeshift form").contains("[chat] Your form: Body"));
        // With no vehicle the form query returns 0. Once the car exists it returns Form.CAR's
        // ordinal, so the result encodes the current form.
        assertEquals(0, command(source, "cubeshift form"));
        type("/cubeshift form car", "tick");
        ShiftLand car = assertInstanceOf(ShiftLand.class, serverDev().getVehicle());
        assertEquals(Form.CAR, car.form);
        ShiftLand copy = assertInstanceOf(ShiftLand.class, dev().getVehicle());
        // Matching entity ids show that the client copy stands for the same entity the server
        // spawned.
        assertEquals(car.getId(), copy.getId());
        assertEquals(Form.CAR.ordinal(), command(source, "cubeshift form"));
    }

    @Test
    void unknownNamesAndTheBoatAreNotForms() {
        // Names are matched case by case, so "Car" is refused. The boat cannot be asked for by
        // name either, and no vehicle appears afterwards.
        assertTrue(type("/cubeshift form Car").contains("[chat] That is not a form you can ask for"));
        assertTrue(type("/cubeshift form boat").contains("[chat] That is not a form you can ask for"));
        type("tick");
        assertNull(serverDev().getVehicle());
    }

    @Test
    void gamemastersAskForOthers() {
        type("connect Alex");
        try {
            ServerPlayer alex = Main.server().getPlayerList().getPlayerByName("Alex");
            CommandSourceStack source = serverDev().createCommandSourceStack();
            // At permission level 0 the request for another player returns 0 and leaves Alex
            // unmounted. The source left at its own level succeeds with 1.
            assertEquals(0, command(source.withPermission(0), "cubeshift form car Alex"));
            assertNull(alex.getVehicle());
            assertEquals(1, command(source, "cubeshift form car Alex"));
            assertEquals(Form.CAR, assertInstanceOf(ShiftLand.class, alex.getVehicle()).form);
            // Only the named target changes form; the player who ran the command stays on foot.
            assertFalse(dev().isPassenger());
        } finally {
            type("disconnect Alex");
        }
    }

    @Test
    void suggestionsAreTheChoosableForms() {
        var dispatcher = Main.server().getCommands().getDispatcher();
        List<String> words = dispatcher.getCompletionSuggestions(dispatcher.parse("cubeshift form ", serverDev().createCommandSourceStack()))
                .join().getList().stream().map(Suggestion::getText).toList();
        // Completions are the forms that can be asked for, in alphabetical order, with boat left
        // out. Building suggestions must not change the caller's form, which stays BODY.
        assertEquals(List.of("bike", "body", "car", "kite", "minivan"), words);
        assertSame(Form.BODY, Shifting.formOf(serverDev()));
    }
}
