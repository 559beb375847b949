// Stand-in for Minecraft's client main: starts the mods, the server and the client as Dev, then runs typed lines.
package net.minecraft.client.main;

import app.blockmap.cubeshift.client.Forms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.FlatLevelSource;

/**
 * Minecraft's Main parses its launch options and hands over to the game's own loop. This one
 * ignores its arguments, starts mods, server and client in the same process once, and then drives
 * the game from standard input, one line per call to type, until input ends or a quit line comes.
 */
public final class Main {
    private static Minecraft minecraft;
    private static MinecraftServer server;

    private Main() {}

    public static void main(String[] args) throws IOException {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!type(line)) break;
        }
    }

    /** Once per JVM: the mods start, then the integrated server, then the client joins as Dev. */
    public static synchronized void start() {
        if (minecraft != null) return;
        minecraft = new Minecraft(FabricLoader.getInstance().getGameDir());
        FabricLoaderImpl.invokeEntrypoints();
        minecraft.createRenderers();
        server = new MinecraftServer(new FlatLevelSource());
        minecraft.join(server, "Dev");
    }

    public static Minecraft minecraft() { return minecraft; }
    public static MinecraftServer server() { return server; }

    /** Runs one typed line; false for quit. */
    public static boolean type(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            if (line.isBlank()) return true;
            if (line.trim().startsWith("/")) command(line.trim());
            else switch (w[0]) {
                case "quit" -> { return false; }
                case "hold" -> hold(Arrays.copyOfRange(w, 1, w.length));
                case "press", "release" -> key(w[1], w[0].equals("press"));
                case "type" -> {
                    KeyEvent e = new KeyEvent(Integer.parseInt(w[1]), 0, 0);
                    Screen s = minecraft.gui.screen();
                    if (s != null) s.keyPressed(e);
                    s = minecraft.gui.screen();
                    if (s != null) s.keyReleased(e);
                }
                case "scroll" -> {
                    Screen s = minecraft.gui.screen();
                    if (s != null) s.mouseScrolled(minecraft.mouseX, minecraft.mouseY, 0, Double.parseDouble(w[1]));
                }
                case "click" -> {
                    Screen s = minecraft.gui.screen();
                    if (s != null) s.mouseClicked(new MouseButtonEvent(minecraft.mouseX, minecraft.mouseY, 0), false);
                    else if (minecraft.player != null) minecraft.player.swing(); // a click in the world swings the arm
                }
                case "mouse" -> {
                    minecraft.mouseX = Integer.parseInt(w[1]);
                    minecraft.mouseY = Integer.parseInt(w[2]);
                }
                case "look" -> {
                    LocalPlayer p = minecraft.player;
                    if (p != null) p.turn(Float.parseFloat(w[1]) - p.getYRot(), Float.parseFloat(w[2]) - p.getXRot());
                }
                case "camera" -> minecraft.options.setCameraType(w[1].equals("third") ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON);
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "render" -> minecraft.render(w.length > 1 ? Path.of(w[1]) : null);
                case "status" -> status();
                case "connect" -> server.playerReady(server.placeNewPlayer(w[1], null));
                case "disconnect" -> {
                    ServerPlayer p = server.getPlayerList().getPlayerByName(w[1]);
                    if (p != null) server.disconnect(p);
                    else minecraft.print("No player " + w[1]);
                }
                case "leave" -> minecraft.disconnect();
                case "join" -> {
                    if (minecraft.getConnection() == null) minecraft.join(server, "Dev");
                }
                default -> minecraft.print("Unknown line: " + line);
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            minecraft.print("Bad line: " + line);
        } catch (IOException e) {
            minecraft.print("Could not write: " + e);
        }
        return true;
    }

    /** n game ticks: the server's, the sync to the client, then the client's. */
    public static void tick(int n) {
        // Server and client tick in lockstep on the caller's thread, while Minecraft's integrated
        // server ticks on a thread of its own. So "tick 3" gives three server ticks, each followed
        // at once by one client tick.
        for (int i = 0; i < n; i++) {
            server.tickServer();
            minecraft.tick();
        }
    }

    private static void command(String line) {
        if (minecraft.getConnection() == null) {
            minecraft.print("Not in a world");
            return;
        }
        ServerPlayer dev = minecraft.getConnection().serverPlayer();
        server.getCommands().performPrefixedCommand(dev.createCommandSourceStack(), line);
    }

    private static final List<String> KEYS = List.of("forward", "back", "left", "right", "jump", "sneak", "sprint");

    private static void hold(String[] keys) {
        for (String k : keys) {
            if (!KEYS.contains(k)) {
                minecraft.print("Unknown key " + k + ", one of " + KEYS);
                return;
            }
        }
        List<String> held = List.of(keys);
        Input in = new Input(held.contains("forward"), held.contains("back"), held.contains("left"), held.contains("right"),
                held.contains("jump"), held.contains("sneak"), held.contains("sprint"));
        if (minecraft.player != null) minecraft.player.input.keyPresses = in;
    }

    /** A key mapping goes down or up; the open screen gets the key event. */
    private static void key(String name, boolean down) {
        KeyMapping mapping = KeyMapping.get(name);
        if (mapping == null) {
            minecraft.print("No key mapping " + name);
            return;
        }
        mapping.setDown(down);
        Screen s = minecraft.gui.screen();
        KeyEvent e = new KeyEvent(mapping.getKey().getValue(), 0, 0);
        if (s != null) {
            if (down) s.keyPressed(e);
            else s.keyReleased(e);
        }
    }

    private static void status() {
        LocalPlayer p = minecraft.player;
        if (p == null) {
            minecraft.print("[status] not in a world");
            return;
        }
        minecraft.print(String.format(Locale.ROOT, "[status] Dev at %.2f %.2f %.2f yaw %.1f pitch %.1f%s%s%s",
                p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot(), p.onGround() ? " on ground" : "",
                p.isInWater() ? " in water" : "", p.isCrouching() ? " crouching" : ""));
        Entity v = p.getVehicle();
        if (v != null) {
            double dx = v.getX() - v.xo, dz = v.getZ() - v.zo;
            minecraft.print(String.format(Locale.ROOT, "[status] riding %s#%d at %.2f %.2f %.2f yaw %.1f speed %.3f%s",
                    v.getType(), v.getId(), v.getX(), v.getY(), v.getZ(), v.getYRot(), Math.sqrt(dx * dx + dz * dz),
                    v.onGround() ? " on ground" : ""));
        }
        Forms.Form f = Forms.get(p.getId());
        if (f != null) {
            minecraft.print(String.format(Locale.ROOT, "[status] shape %s -> %s progress %.2f", f.from, f.to, Forms.progress(f, Forms.now())));
        }
        minecraft.print("[status] screen " + (minecraft.gui.screen() == null ? "none" : minecraft.gui.screen().getClass().getSimpleName()));
        for (SoundInstance s : minecraft.getSoundManager().getPlaying()) {
            minecraft.print(String.format(Locale.ROOT, "[status] sound %s volume %.2f pitch %.2f", s.getIdentifier(), s.getVolume(), s.getPitch()));
        }
        for (Map.Entry<String, Integer> e : minecraft.level.particleCounts().entrySet()) {
            minecraft.print("[status] particles " + e.getKey() + " " + e.getValue());
        }
    }
}
