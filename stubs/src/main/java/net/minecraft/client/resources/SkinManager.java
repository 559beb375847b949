// Stand-in for Minecraft's SkinManager: skins/<name>.png of the game dir, else the default skin.
package net.minecraft.client.resources;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Skins are read from local files and always use the wide model, unlike Minecraft, which fetches
 * each profile's skin asynchronously and falls back to a default skin chosen from the player's
 * UUID.
 */
public class SkinManager {
    public static final Identifier DEFAULT = Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");

    private final Path dir;
    private final TextureManager textures;
    private final Map<String, PlayerSkin> skins = new HashMap<>();

    public SkinManager(Path gameDir, TextureManager textures) {
        this.dir = gameDir.resolve("skins");
        this.textures = textures;
    }

    /** Read once per name; a skin file becomes a dynamic texture under minecraft:skins/<name>. */
    public PlayerSkin skinOf(String name) {
        return skins.computeIfAbsent(name, n -> {
            Path file = dir.resolve(n + ".png");
            Identifier id = DEFAULT;
            if (Files.isRegularFile(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    NativeImage image = NativeImage.read(in);
                    id = Identifier.withDefaultNamespace("skins/" + n.toLowerCase(Locale.ROOT));
                    textures.register(id, new DynamicTexture(() -> file.toString(), image));
                } catch (IOException e) {
                    System.err.println("Could not read skin " + file + ": " + e);
                }
            }
            return new PlayerSkin(new ClientAsset.Texture(id, id), PlayerModelType.WIDE);
        });
    }

    public void clear() { skins.clear(); }
}
