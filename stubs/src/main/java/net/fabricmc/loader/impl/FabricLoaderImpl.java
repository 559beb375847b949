// Stand-in for Fabric Loader's FabricLoaderImpl: the game directory, fabric.mod.json files and entrypoints.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private static volatile Path gameDir = Path.of("").toAbsolutePath();

    /** Sets the game directory (Knot does it from --gameDir; tests, before the game starts). */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Creates every mod's main entrypoints and calls onInitialize, then every client one and calls onInitializeClient. */
    public static void invokeEntrypoints() {
        for (Object entrypoint : entrypoints("main")) {
            ((ModInitializer) entrypoint).onInitialize();
        }
        for (Object entrypoint : entrypoints("client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
    }

    /** Every fabric.mod.json on the class path, as seen by the given loader. */
    static List<JsonObject> modJsons(ClassLoader loader) {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(in).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    /** The strings of an array member of a json object (a mod's "mixins", its entrypoints' "main"...); none if absent. */
    static List<String> strings(JsonObject json, String member) {
        List<String> values = new ArrayList<>();
        if (json != null && json.get(member) instanceof JsonArray array) {
            for (JsonElement value : array) {
                values.add(value.getAsString());
            }
        }
        return values;
    }

    /** A new instance (no-arg constructor) of each class the mods name as entrypoints of this kind, loaded through Knot. */
    private static List<Object> entrypoints(String kind) {
        List<Object> instances = new ArrayList<>();
        ClassLoader loader = Knot.boot();
        for (JsonObject mod : modJsons(loader)) {
            for (String name : strings(mod.getAsJsonObject("entrypoints"), kind)) {
                try {
                    instances.add(Class.forName(name, true, loader).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, e);
                }
            }
        }
        return instances;
    }
}
