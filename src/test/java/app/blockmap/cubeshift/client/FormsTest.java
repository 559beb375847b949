/*
 * Checks how players morph between shapes on the client. Forms keeps one entry per entity id with
 * from, to and dur. The tests drive that entry through form commands, falls, crashes and held
 * keys, then read it and count the clack sounds printed on the way. Tests that move the player or
 * build blocks undo it in finally, so the next fresh() starts on the same ground.
 */
package app.blockmap.cubeshift.client;

import static app.blockmap.cubeshift.TestGame.client;
import static app.blockmap.cubeshift.TestGame.dev;
import static app.blockmap.cubeshift.TestGame.fresh;
import static app.blockmap.cubeshift.TestGame.render;
import static app.blockmap.cubeshift.TestGame.type;
import static app.blockmap.cubeshift.client.DrawingTest.nodes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeStorage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** C10 and C12: the shapes a player moves between, and players drawn in cubes. */
class FormsTest {
    @BeforeEach
    void setUp() {
        fresh();
        type("camera third");
    }

    private static Forms.Form form() { return Forms.get(dev().getId()); }

    /**
     * Counts printed sound lines whose id starts with cubeshift:clack, one per clack played.
     */
    private static long clacks(List<String> out) { return out.stream().filter(l -> l.startsWith("[sound] cubeshift:clack")).count(); }

    @Test
    void ridingAndLeavingMorphBetweenBodyAndVehicle() {
        // Nine ticks in, the body-to-car morph is still running, with a length of 18 ticks. The 12
        // ticks after (21 in all) settle it and print 4 clacks.
        List<String> out = type("/cubeshift form car", "tick 9");
        assertEquals(Forms.Shape.BODY, form().from);
        assertEquals(Forms.Shape.CAR, form().to);
        assertEquals(18, form().dur);
        out = type("tick 12");
        assertEquals(Forms.Shape.CAR, form().from, "settled after 18 ticks");
        assertEquals(4, clacks(out), "clacks at their points of the morph");
        render();
        type("tick 6", "/cubeshift form kite", "tick");
        assertEquals(Forms.Shape.CAR, form().from, "car to kite, vehicle to vehicle");
        assertEquals(Forms.Shape.KITE, form().to);
        type("tick 25");
        render();
        type("tick 6", "/cubeshift form body");
        // No tick is typed after the command: the morph out of the kite has already begun once the
        // command is handled.
        assertEquals(Forms.Shape.KITE, form().from, "back out of the kite, from the moment it is left");
        assertEquals(Forms.Shape.BODY, form().to);
    }

    @Test
    void aCrashThenLeavingFallsIntoAPileThatRises() {
        // A stone wall at z 80 spans x -8 to 8 and y 64 to 70. Driving forward with sprint held
        // for 70 ticks runs the car into it.
        type("/fill -8 64 80 8 70 80 stone", "/cubeshift form car", "tick 10", "hold forward sprint", "tick 70");
        render(); // seen near the wall, so leaving it can be drawn from there
        try {
            List<String> out = type("tick 20");
            assertTrue(out.stream().anyMatch(l -> l.contains("[sound] cubeshift:crash")));
            assertEquals(Forms.Shape.PILE, form().to);
            assertEquals(Forms.CRASH_TICKS, form().dur);
            assertEquals(5, clacks(out), "five clacks as the body breaks");
        } finally {
            // Keys are released and the wall is cleared whether or not the crash assertions held,
            // then 30 ticks let the pile rise back to BODY.
            type("hold", "/fill -8 64 80 8 70 80 air");
        }
        type("tick 30");
        assertEquals(Forms.Shape.BODY, form().to, "up again after its rest");
    }

    @Test
    void aLongFallSplatsOnGrassButNotOnSlime() {
        // A teleport to y 80 and 35 ticks drop the player onto grass. The landing plays three
        // clacks and gives a morph involving PILE, which is plain again 40 ticks later.
        List<String> out = type("/tp ~ 80 ~", "tick 35");
        assertEquals(3, clacks(out));
        assertTrue(form().involves(Forms.Shape.PILE));
        type("tick 40");
        assertTrue(form().plain(), "risen");
        // A slime block at 0 63 0, under the landing point 0.5 80 0.5, stops the splat. The grass
        // block is put back afterwards.
        type("/fill 0 63 0 0 63 0 slime_block", "/tp 0.5 80 0.5", "tick 40");
        try {
            assertTrue(form().plain(), "slime stops the splat");
        } finally {
            type("/fill 0 63 0 0 63 0 grass_block");
        }
        // With fallEffect off, the same fall onto grass leaves the form plain. The flag is set
        // back to true in finally.
        ClientConfig.get().fallEffect = false;
        try {
            type("/tp 0.5 80 0.5", "tick 40");
            assertTrue(form().plain());
        } finally {
            ClientConfig.get().fallEffect = true;
        }
    }

    @Test
    void crouchingStillWithABlockDisguisesUntilMoving() {
        // Still plain after 19 crouched ticks holding stone, and the 20th tick prints the disguise
        // overlay, so the disguise needs 20 still ticks.
        type("/item replace entity Dev weapon.mainhand with stone", "hold sneak", "tick 19");
        assertTrue(form().plain());
        assertTrue(type("tick").contains("[overlay] You are disguised as Stone"));
        type("tick 15");
        // Fifteen ticks later the frame holds one stone moving-block node for the player and no
        // name tag.
        SubmitNodeStorage frame = render();
        assertEquals(1, nodes(frame, "Dev", "moving block minecraft:stone").size());
        assertTrue(nodes(frame, "Dev", "name tag").isEmpty(), "no name tag to give it away");
        type("click", "tick");
        assertEquals(Forms.Shape.BODY, form().to, "a swing ends it");
        // Releases sneak, lets the form settle and empties the hand so later tests start
        // empty-handed.
        type("hold", "tick 20", "/item replace entity Dev weapon.mainhand with air");
    }

    @Test
    void tipsShowOnceAndUnseenPlayersAreForgotten() {
        // Forms starts empty here, and this test's first car prints the drive tip; a second car
        // after riding again prints none.
        Forms.clear();
        type("tick");
        assertTrue(type("/cubeshift form car", "tick").contains("[overlay] Drive with the movement keys: jump is the hand brake, sprint is turbo"));
        assertFalse(type("tick 6", "/cubeshift form body", "tick 6", "/cubeshift form car", "tick").stream()
                .anyMatch(l -> l.startsWith("[overlay] Drive")), "once per vehicle");
        type("connect Alex", "tick");
        int alex = client().level.players().stream().filter(p -> p != dev()).findFirst().orElseThrow().getId();
        assertTrue(Forms.get(alex) != null);
        // After disconnecting, the other player's entry is still there after 100 ticks and gone
        // after 102, so an entry is dropped only after more than 100 unseen ticks.
        type("disconnect Alex", "tick 100");
        assertTrue(Forms.get(alex) != null, "kept up to 100 ticks");
        type("tick 2");
        assertNull(Forms.get(alex));
    }

    @Test
    void playersAreDrawnInCubesAsTheConfigSays() {
        SubmitNodeStorage.Node dev = nodes(render(), "Dev", "entity_cutout(cubeshift:textures/white.png)").get(0);
        // More than 1000 quads on the white cutout texture means the body is drawn cube by cube.
        // Opaque vertices with red over 150 come from the skin.
        assertTrue(dev.quads() > 1000, "the body in cubes, not the vanilla model");
        assertTrue(dev.vertices().stream().anyMatch(v -> v.argb >>> 24 == 0xFF && (v.argb >> 16 & 0xFF) > 150), "the skin's red");
        type("/item replace entity Dev armor.chest with iron_chestplate", "tick");
        SubmitNodeStorage frame = render();
        assertTrue(nodes(frame, "Dev", "model HumanoidModel").isEmpty(), "the armour is in the cubes, not on a layer");
        // 0xD8D8D8, or green over 180, counts as iron grey; the skin's green is only 48.
        assertTrue(nodes(frame, "Dev", "entity_cutout(cubeshift").get(0).vertices().stream()
                .anyMatch(v -> (v.argb & 0xFFFFFF) == 0xD8D8D8 || (v.argb >> 8 & 0xFF) > 180), "iron grey");
        type("/item replace entity Dev armor.chest with air", "connect Alex", "tick");
        try {
            // With "me" only the local player is cubed, with "off" none are, and with "all"
            // players within cubeDistance are. The teleport to 0.5 64 40 with cubeDistance 8
            // leaves the other player beyond that range.
            ClientConfig.get().cubePlayers = "me";
            frame = render();
            assertFalse(nodes(frame, "Dev", "entity_cutout(cubeshift").isEmpty());
            assertFalse(nodes(frame, "Alex", "model PlayerModel").isEmpty(), "the others by the model");
            ClientConfig.get().cubePlayers = "off";
            assertFalse(nodes(render(), "Dev", "model PlayerModel").isEmpty());
            ClientConfig.get().cubePlayers = "all";
            ClientConfig.get().cubeDistance = 8;
            type("/tp 0.5 64 40");
            assertFalse(nodes(render(), "Alex", "model PlayerModel").isEmpty(), "beyond cubeDistance");
        } finally {
            // All and 64 are set back, and the second player disconnected, even if an assertion
            // failed.
            ClientConfig.get().cubePlayers = "all";
            ClientConfig.get().cubeDistance = 64;
            type("disconnect Alex");
        }
    }
}
