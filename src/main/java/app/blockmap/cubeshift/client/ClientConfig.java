/*
 * Holds client preferences as one shared instance that stays at its defaults until load runs.
 * load() reads the JSON file through Gson, clamps gap to 0–0.4 and cubeDistance to at least 8,
 * restores null strings to their defaults and writes the result back; a file it cannot read is
 * left as it is.
 */
package app.blockmap.cubeshift.client;

import app.blockmap.cubeshift.Cubeshift;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The client's own preferences, kept in config/cubeshift.json.
 */
public final class ClientConfig {

    public boolean boatForm = true;

    /** Which players are drawn as cubes. */
    public String cubePlayers = "all";
    /** How far cube players are drawn. */
    public int cubeDistance = 64;
    public float gap = 0.12f;
    public boolean sounds = true;
    public boolean armor = true;
    public boolean fallEffect = true;
    public boolean disguise = true;
    public boolean tips = true;
    public boolean engineSounds = true;

    /** The form used last. */
    public String lastForm = "car";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static ClientConfig current = new ClientConfig();

    public static ClientConfig get() { return current; }

    static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("cubeshift.json");
    }

    static void load() {
        Path file = file();
        try {
            if (Files.isRegularFile(file)) {
                ClientConfig read = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), ClientConfig.class);
                // An empty file parses to null and leaves the current settings; fields absent from
                // the file keep their initial values.
                if (read != null) current = read;
            }
        } catch (IOException | RuntimeException e) {
            Cubeshift.LOG.warn("Could not read {}, using defaults: {}", file, e.toString());
            return;  // leave the unreadable file as it is rather than overwrite it with defaults
        }
        current.gap = Math.max(0f, Math.min(0.4f, current.gap));
        current.cubeDistance = Math.max(8, current.cubeDistance);
        if (current.cubePlayers == null) current.cubePlayers = "all";
        if (current.lastForm == null) current.lastForm = "car";
        save();      // keep any field the file predates
    }

    static void save() {
        try {
            Files.writeString(file(), GSON.toJson(current), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Cubeshift.LOG.warn("Could not write {}: {}", file(), e.toString());
        }
    }

    // What a cube occupies of its cell.
    public float fill() { return 1f - gap; }
}
