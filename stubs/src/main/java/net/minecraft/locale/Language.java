// Stand-in for Minecraft's Language: the en_us.json translations of every namespace, resource packs first.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Language {
    private static Language instance;

    private final Map<String, String> table = new HashMap<>();

    private Language(ResourceManager resources) {
        for (String ns : resources.getNamespaces()) {
            // Lowest priority first, so a resource pack's entry replaces the built-in one.
            for (Resource r : resources.getResourceStack(Identifier.fromNamespaceAndPath(ns, "lang/en_us.json"))) {
                try (InputStream in = r.open()) {
                    JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) table.put(e.getKey(), e.getValue().getAsString());
                } catch (Exception e) {
                    System.err.println("Could not read " + r + ": " + e);
                }
            }
        }
    }

    public static Language getInstance() {
        if (instance == null) instance = new Language(ResourceManager.getInstance());
        return instance;
    }

    /** Reloads from the current resources (after the game directory's packs are known). */
    public static void reload() { instance = null; }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }

    /** The translation with %s / %1$s filled in; the key itself when there is no translation. */
    public String format(String key, Object... args) {
        String pattern = getOrDefault(key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }
}
