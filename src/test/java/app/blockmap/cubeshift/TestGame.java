package app.blockmap.cubeshift;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * The game stand-in as the tests drive it: started once per JVM (the mod registers its types in
 * static initialisers) in a fresh game dir, then typed lines with the lines they print.
 */
public final class TestGame {
    private static Path dir;
    private static List<String> startup;

    /** Dev's skin colour, all over its base layer; the outer layer is left clear. */
    public static final int SKIN = 0xFFC83030;

    private TestGame() {}

    private static void skin(Path file, int argb) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                boolean outer = y < 16 ? x >= 32 : y < 48 ? y >= 32 : x < 16 || x >= 48;
                if (!outer) img.setRGB(x, y, argb);
            }
        }
        try {
            Files.createDirectories(file.getParent());
            ImageIO.write(img, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized Path start() {
        if (dir == null) {
            try {
                dir = Files.createTempDirectory("cubeshift-game");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            FabricLoaderImpl.setGameDir(dir);
            skin(dir.resolve("skins/Dev.png"), SKIN);
            startup = capture(Main::start);
        }
        return dir;
    }

    /** Dev freshly joined at the spawn, holding nothing, with a clean server state and no screen. */
    public static void fresh() {
        type("hold", "release key.cubeshift.form", "leave", "join", "camera first", "tick");
    }

    public static Minecraft client() { return Main.minecraft(); }

    public static LocalPlayer dev() { return Main.minecraft().player; }

    /** Dev as the server has it. */
    public static ServerPlayer serverDev() { return Main.minecraft().getConnection().serverPlayer(); }

    /** One frame, as `render` draws it. */
    public static SubmitNodeStorage render() {
        try {
            return Main.minecraft().render(null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A command run by a source, with its result. */
    public static int command(CommandSourceStack source, String line) {
        return Main.server().getCommands().performPrefixedCommand(source, line);
    }

    /** What the start printed. */
    public static List<String> startup() {
        start();
        return startup;
    }

    /** Runs typed lines as the start command would, returning what they printed. */
    public static List<String> type(String... lines) {
        start();
        return capture(() -> {
            for (String line : lines) Main.type(line);
        });
    }

    private static List<String> capture(Runnable run) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            run.run();
        } finally {
            System.setOut(old);
        }
        String out = buf.toString(StandardCharsets.UTF_8);
        old.print(out);
        return out.lines().toList();
    }

    /** The start command in a JVM of its own, on the given game dir, with the given typed input. */
    public static List<String> startCommand(Path gameDir, String input) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.Knot", "--gameDir", gameDir.toString())
                .redirectErrorStream(true).start();
        p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly();
        return out.lines().toList();
    }
}
