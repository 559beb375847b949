/*
 * Checks what the mod draws by rendering a single frame through TestGame.render() and filtering
 * its submitted nodes by owner and render-type prefix. It then measures vertex extents, colours
 * and packed light. Vehicles are made with /cubeshift form commands and given about 25 ticks to
 * finish their morph before they are measured. setUp switches to third person so the player's own
 * model is submitted, and the first-person test switches back itself.
 */
package app.blockmap.cubeshift.client;

import static app.blockmap.cubeshift.TestGame.client;
import static app.blockmap.cubeshift.TestGame.dev;
import static app.blockmap.cubeshift.TestGame.fresh;
import static app.blockmap.cubeshift.TestGame.render;
import static app.blockmap.cubeshift.TestGame.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.blockmap.cubeshift.Cubeshift;
import app.blockmap.cubeshift.ShiftLand;
import app.blockmap.cubeshift.TestGame;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** C11, C13 and C14: vehicles drawn from the rider's cubes, the camera, first person. */
class DrawingTest {
    @BeforeEach
    void setUp() {
        fresh();
        type("camera third");
    }

    /** The owner's submissions of a render type. */
    static List<SubmitNodeStorage.Node> nodes(SubmitNodeStorage frame, String owner, String what) {
        // Owner and what are both matched as prefixes, so "entity_cutout(" catches any texture and
        // an empty what takes every node of the owner.
        return frame.nodes().stream().filter(n -> n.owner().startsWith(owner) && n.what().startsWith(what)).toList();
    }

    /**
     * Size of a node along one axis (0 x, 1 y, 2 z) as the spread between its lowest and highest
     * vertex coordinate. For example, z values from -1.7 to 1.7 give 3.4. A node with no vertices
     * gives negative infinity, because -MAX minus MAX overflows.
     */
    static float extent(SubmitNodeStorage.Node n, int axis) {
        float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
        for (SubmitNodeStorage.Vertex v : n.vertices()) {
            float c = axis == 0 ? v.x : axis == 1 ? v.y : v.z;
            lo = Math.min(lo, c);
            hi = Math.max(hi, c);
        }
        return hi - lo;
    }

    /**
     * Distinct ARGB values over all vertices, compared before and after armour is put on.
     */
    static Set<Integer> colours(SubmitNodeStorage.Node n) {
        Set<Integer> out = new HashSet<>();
        for (SubmitNodeStorage.Vertex v : n.vertices()) out.add(v.argb);
        return out;
    }

    @Test
    void theCarIsBuiltFromTheRidersCubes() {
        type("/cubeshift form car", "tick");
        // Measured one tick in, while the cubes are still gathering, so it can be compared with
        // the settled length 25 ticks later.
        float forming = extent(nodes(render(), "cubeshift:car", "entity_cutout(cubeshift:textures/white.png)").get(0), 2);
        type("tick 25");
        SubmitNodeStorage.Node car = nodes(render(), "cubeshift:car", "entity_cutout(cubeshift:textures/white.png)").get(0);
        assertEquals(3.4, extent(car, 2), 0.3, "as long as the car");
        assertEquals(1.8, extent(car, 0), 0.2, "as wide as the car");
        assertTrue(forming < extent(car, 2), "the cubes fly out from the body");
        // Red more than twice green marks the skin. The test skin 0xFFC83030 has red 200 and green
        // 48.
        assertTrue(colours(car).stream().anyMatch(c -> (c >> 16 & 0xFF) > 2 * (c >> 8 & 0xFF)), "the skin's red");
        Set<Integer> lights = new HashSet<>();
        for (SubmitNodeStorage.Vertex v : car.vertices()) lights.add(v.light);
        // Packed light: 0xF00000 is sky 15 with block 0, and 0xF000F0 adds block 15, so the
        // headlight vertices are lit whatever the surroundings.
        assertEquals(Set.of(0xF00000, 0xF000F0), lights, "the car in daylight, its headlights full-bright");
        Set<Integer> plain = colours(car);
        type("/item replace entity Dev armor.chest with iron_chestplate", "tick");
        assertNotEquals(plain, colours(nodes(render(), "cubeshift:car", "entity_cutout(").get(0)), "armour recolours the cubes");
        type("/item replace entity Dev armor.chest with air");
    }

    @Test
    void minivanBikeKiteAndBoatHaveTheirParts() {
        type("/cubeshift form minivan", "tick 25");
        float van = extent(nodes(render(), "cubeshift:minivan", "entity_cutout(").get(0), 2);
        type("/cubeshift form bike", "tick 25");
        float bike = extent(nodes(render(), "cubeshift:bike", "entity_cutout(").get(0), 1);
        assertTrue(van > 3.4 && bike > 1.4, "a long van; a bike with its rider on top: " + van + " " + bike);
        // The kite is taken to open air at z -120 and flown forward for 60 ticks with the look at
        // 0 20, fast enough that its translucent wake is submitted.
        type("/tp 0.5 64 -120", "tick", "/cubeshift form kite", "hold forward", "look 0 20", "tick 60");
        SubmitNodeStorage frame = render();
        assertTrue(nodes(frame, "cubeshift:kite", "entity_cutout(").get(0).quads() > 1000);
        assertEquals(1, nodes(frame, "cubeshift:kite", "entity_translucent(").size(), "the wake behind a fast kite");
        // An empty hold releases forward and the look is levelled. The teleport to 15.5 63 0.5
        // must put the player where the boat form is chosen, as the boat and water_mask nodes
        // below require.
        type("hold", "look 0 0", "/tp 15.5 63 0.5", "tick 25");
        frame = render();
        assertTrue(nodes(frame, "cubeshift:boat", "entity_cutout(").get(0).quads() > 1000);
        assertEquals(1, nodes(frame, "cubeshift:boat", "water_mask").size());
    }

    @Test
    void aVehicleWithNoRiderIsNotDrawn() {
        // A car made directly and added to the client level has no passenger. Removing it in
        // finally keeps later frames free of it.
        ShiftLand empty = Cubeshift.CAR.create(client().level);
        empty.snapTo(0.5, 64, 5, 0, 0);
        client().level.addEntity(empty);
        try {
            assertTrue(nodes(render(), "cubeshift:car", "entity_cutout(").isEmpty());
        } finally {
            client().level.removeEntity(empty);
        }
    }

    /** From the camera to Dev's eyes. */
    private static double cameraDistance() {
        // Measured to the eye, so on foot the expected third-person distance is 4.0 and in the car
        // 6.0.
        return Math.sqrt(client().gameRenderer.mainCamera().position().distanceToSqr(new Vec3(dev().getX(), dev().getEyeY(), dev().getZ())));
    }

    @Test
    void ridingKeepsTheCameraBackAndLeavingGlidesIt() {
        render();
        assertEquals(4.0, cameraDistance(), 0.01, "on foot");
        type("/cubeshift form car", "tick 25");
        render();
        Vec3 shown = client().gameRenderer.mainCamera().position();
        assertEquals(6.0, cameraDistance(), 0.01, "LandSpec.CAR.camera()");
        type("/cubeshift form body", "tick");
        render();
        // One tick after leaving the car, the camera stays exactly where it was last drawn. It
        // only glides back to 4.0 over the next 25 ticks.
        assertEquals(shown, client().gameRenderer.mainCamera().position(), "held where it was");
        type("tick 25");
        render();
        assertEquals(4.0, cameraDistance(), 0.01, "glided home");
    }

    @Test
    void firstPersonArmsOnlyOnFootAndNotWhileHidden() {
        type("camera first");
        assertEquals(2, nodes(render(), "hands", "model part").size());
        type("/cubeshift form car", "tick 25");
        assertTrue(nodes(render(), "hands", "").isEmpty(), "no hands or items while riding");
        // The camera is toggled and a frame is drawn while still in the car. After leaving, the
        // arm stays hidden during the morph, and the two model part nodes return 25 ticks later.
        type("camera third", "tick", "camera first");
        render();
        type("/cubeshift form body", "tick");
        assertTrue(nodes(render(), "hands", "").isEmpty(), "the shape change hides the arm");
        type("tick 25");
        assertEquals(2, nodes(render(), "hands", "model part").size());
        assertTrue(TestGame.dev().getVehicle() == null);
        assertFalse(nodes(render(), "hands", "model part").isEmpty());
    }
}
