/*
 * Runs the start command in a temporary directory with "quit" as its input, then inspects the two
 * JSON files it leaves under config. cubeshift-server.json holds the server switches and
 * cubeshift.json the client settings. The tests cover three cases: a fresh start writing defaults,
 * partial files gaining their missing keys with out-of-range values clamped, and a malformed
 * server file left byte for byte as it was while defaults are used.
 */
package app.blockmap.cubeshift;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** S1 and C1: the start command reads, fixes and writes back both config files. */
class StartTest {
    @TempDir
    Path dir;

    private JsonObject json(String name) throws Exception {
        // Parses a file the start command wrote into the temporary config folder, and throws if
        // the file is missing or is not a JSON object.
        return JsonParser.parseString(Files.readString(dir.resolve("config").resolve(name))).getAsJsonObject();
    }

    @Test
    void aFreshStartWritesBothConfigsAndSaysReady() throws Exception {
        List<String> out = TestGame.startCommand(dir, "quit\n");
        assertTrue(out.stream().anyMatch(l -> l.contains("Cubeshift ready (boat form on)")), String.join("\n", out));
        JsonObject server = json("cubeshift-server.json");
        // Every server switch defaults to true on a fresh start.
        for (String key : List.of("boatForm", "car", "minivan", "bike", "kite", "crashes")) assertTrue(server.get(key).getAsBoolean(), key);
        JsonObject client = json("cubeshift.json");
        assertEquals("all", client.get("cubePlayers").getAsString());
        assertEquals("car", client.get("lastForm").getAsString());
    }

    @Test
    void missingKeysKeepDefaultsAndOutOfRangeValuesAreClamped() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/cubeshift-server.json"), "{\"boatForm\": false, \"car\": false}");
        // gap 0.9 is clamped down to 0.4, cubeDistance 2 is raised to 8, and a null lastForm falls
        // back to car.
        Files.writeString(dir.resolve("config/cubeshift.json"), "{\"gap\": 0.9, \"cubeDistance\": 2, \"lastForm\": null}");
        List<String> out = TestGame.startCommand(dir, "quit\n");
        assertTrue(out.stream().anyMatch(l -> l.contains("Cubeshift ready (boat form off for this server)")), String.join("\n", out));
        JsonObject server = json("cubeshift-server.json");
        // car keeps the false written in the file, while the missing kite key is filled in with
        // its default of true.
        assertEquals(false, server.get("car").getAsBoolean());
        assertEquals(true, server.get("kite").getAsBoolean());
        JsonObject client = json("cubeshift.json");
        assertEquals(0.4f, client.get("gap").getAsFloat());
        assertEquals(8, client.get("cubeDistance").getAsInt());
        assertEquals("car", client.get("lastForm").getAsString());
    }

    @Test
    void aMalformedServerConfigIsLeftAsItWas() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        byte[] bad = "{\"boatForm\": fals".getBytes(StandardCharsets.UTF_8);
        Files.write(dir.resolve("config/cubeshift-server.json"), bad);
        List<String> out = TestGame.startCommand(dir, "quit\n");
        assertTrue(out.stream().anyMatch(l -> l.contains("Could not read")), String.join("\n", out));
        // The start still completes using defaults and reports the boat form on, though the
        // unreadable file began to set it false.
        assertTrue(out.stream().anyMatch(l -> l.contains("Cubeshift ready (boat form on)")));
        assertArrayEquals(bad, Files.readAllBytes(dir.resolve("config/cubeshift-server.json")));
    }

    @Test
    void theFormBitsFollowTheSwitches() {
        ServerConfig cfg = new ServerConfig();
        // With all six switches on, the bits sum to 63. Turning off boatForm and car lowers the
        // sum by 6 to 57, clearing the bits worth 2 and 4.
        assertEquals(63, cfg.formBits());
        cfg.boatForm = false;
        cfg.car = false;
        assertEquals(57, cfg.formBits());
    }
}
