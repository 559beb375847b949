// Stand-in for Minecraft's ResourceManager: assets from the game dir's resource packs, then the class path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    /**
     * A static instance is kept here; in Minecraft, ResourceManager is an interface whose
     * instances come from the client or server.
     */
    private static ResourceManager instance = new ResourceManager(null);

    /** resourcepacks/<pack>/ folders of the game dir, highest priority first. */
    private final List<Path> packs = new ArrayList<>();

    public ResourceManager(Path gameDir) {
        Path dir = gameDir == null ? null : gameDir.resolve("resourcepacks");
        if (dir != null && Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.list(dir)) {
                // Every folder is used here, in name order, whether or not it holds pack metadata,
                // and zip packs are skipped; Minecraft uses only the packs enabled in its options,
                // in their chosen order.
                s.filter(Files::isDirectory).sorted().forEach(packs::add);
            } catch (IOException ignored) {
                // No packs.
            }
        }
    }

    public static ResourceManager getInstance() { return instance; }
    public static void setInstance(ResourceManager manager) { instance = manager; }

    private static String path(Identifier id) { return "assets/" + id.getNamespace() + "/" + id.getPath(); }

    public Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    /** Every copy of the file, lowest priority first: class path, then packs. */
    public List<Resource> getResourceStack(Identifier id) {
        List<Resource> out = new ArrayList<>();
        try {
            for (URL u : Collections.list(loader().getResources(path(id)))) out.add(new Resource(u));
            for (int i = packs.size() - 1; i >= 0; i--) {
                Path f = packs.get(i).resolve(path(id));
                if (Files.isRegularFile(f)) out.add(new Resource(f.toUri().toURL()));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** The namespaces under assets/ on the class path and in the packs. */
    public Set<String> getNamespaces() {
        Set<String> out = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL u = roots.nextElement();
                if (u.getProtocol().equals("file")) {
                    try (Stream<Path> s = Files.list(Path.of(u.toURI()))) {
                        s.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString()));
                    }
                } else if (u.getProtocol().equals("jar")) {
                    String file = u.getPath().substring(5, u.getPath().indexOf('!'));
                    try (JarFile jar = new JarFile(Path.of(new URL("file:" + file).toURI()).toFile())) {
                        jar.stream().map(e -> e.getName().split("/")).filter(p -> p.length > 2 && p[0].equals("assets"))
                                .forEach(p -> out.add(p[1]));
                    }
                }
            }
            for (Path pack : packs) {
                Path a = pack.resolve("assets");
                if (Files.isDirectory(a)) try (Stream<Path> s = Files.list(a)) {
                    s.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString()));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static ClassLoader loader() {
        ClassLoader l = Thread.currentThread().getContextClassLoader();
        return l != null ? l : ResourceManager.class.getClassLoader();
    }
}
