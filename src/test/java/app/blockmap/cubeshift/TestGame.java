package app.blockmap.cubeshift;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.main.Main;

/**
 * The game stand-in as the tests drive it: started once per JVM (the mod registers its types in
 * static initialisers) in a fresh game dir, then typed lines with the lines they print.
 */
public final class TestGame {
    private static Path dir;
    private static List<String> startup;

    private TestGame() {}

    public static synchronized Path start() {
        if (dir == null) {
            try {
                dir = Files.createTempDirectory("cubeshift-game");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            FabricLoaderImpl.setGameDir(dir);
            startup = capture(Main::start);
        }
        return dir;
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
