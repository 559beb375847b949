/*
 * Holds the server's form and crash switches as public fields that Gson maps to and from a JSON
 * file in the config directory. load replaces the shared instance with what the file holds, and
 * get returns it. allows and formBits turn the switches into per-form answers and the bitmask sent
 * to clients.
 */
package app.blockmap.cubeshift;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Server-side switches, read from {@code config/cubeshift-server.json}.
 */
public final class ServerConfig {
    /** Whether the water form exists here at all. */
    public boolean boatForm = true;
    /** Whether each land form may be turned into on this server. */
    public boolean car = true;
    public boolean minivan = true;
    public boolean bike = true;
    public boolean kite = true;
    /** Whether crashes are enabled. */
    public boolean crashes = true;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Starts as all defaults, so get returns these values until load has read a file.
     */
    private static ServerConfig current = new ServerConfig();

    public static ServerConfig get() {
        return current;
    }

    public boolean allows(Form form) {
        return switch (form) {
            case BODY -> true;
            case BOAT -> boatForm;
            case CAR -> car;
            case MINIVAN -> minivan;
            case BIKE -> bike;
            case KITE -> kite;
        };
    }

    public int formBits() {
        int bits = 0;
        // BODY is always allowed, so bit 0 is always set. With every switch on, the mask is 63
        // (bits 0 to 5); turning car off clears bit 2 and gives 59.
        for (Form form : Form.values()) if (allows(form)) bits |= 1 << form.ordinal();
        return bits;
    }

    static void load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("cubeshift-server.json");
        try {
            if (Files.isRegularFile(file)) {
                // Keys missing from the file keep their field defaults, since the class has a
                // no-argument constructor. An empty file gives null and keeps current.
                ServerConfig read = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), ServerConfig.class);
                if (read != null) current = read;
            }
            /* Write the current settings back, creating the file if it was missing. */
            Files.writeString(file, GSON.toJson(current), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            // A read or parse failure skips the write-back, so a malformed file is left as it is
            // and current keeps its previous values.
            Cubeshift.LOG.warn("Could not read {}, using defaults: {}", file, e.toString());
        }
    }
}
