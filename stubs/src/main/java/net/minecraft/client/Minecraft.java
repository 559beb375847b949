// Stand-in for Minecraft's client: the local player and its world, input, screens, sounds, resources and frames.
package net.minecraft.client;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public final Gui gui = new Gui(this);
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer;
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    /** The mouse over the window, in GUI pixels. */
    public int mouseX = Gui.WIDTH / 2, mouseY = Gui.HEIGHT / 2;

    private final ResourceManager resourceManager;
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager;
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    private final EquipmentAssetManager equipmentAssets = new EquipmentAssetManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private @Nullable ClientPacketListener connection;

    public Minecraft(Path gameDir) {
        instance = this;
        this.resourceManager = new ResourceManager(gameDir);
        ResourceManager.setInstance(resourceManager);
        this.skinManager = new SkinManager(gameDir, textureManager);
        this.gameRenderer = new GameRenderer(this, entityModels);
    }

    public static Minecraft getInstance() { return instance; }

    /** Every line the game shows goes to standard output. */
    public void print(String line) { System.out.println(line); }

    public @Nullable ClientPacketListener getConnection() { return connection; }
    /**
     * This stub always gives false, unlike Minecraft, which reports whether a Control key (Command
     * on macOS) is held.
     */
    public boolean hasControlDown() { return false; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
    /**
     * This stub always gives the local player, whereas Minecraft returns its own camera entity
     * field, which can point at another entity, for example while spectating.
     */
    public @Nullable Entity getCameraEntity() { return player; }
    public SoundManager getSoundManager() { return soundManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public SkinManager getSkinManager() { return skinManager; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public ModelManager getModelManager() { return modelManager; }
    public BlockColors getBlockColors() { return blockColors; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    /** After the mods have started: the renderers are made, as on a resource reload. */
    public void createRenderers() {
        entityRenderDispatcher.createRenderers(new EntityRendererProvider.Context(entityModels, equipmentAssets));
    }

    /** Joins the server's world as the named player. */
    public void join(MinecraftServer server, String name) {
        ClientLevel world = new ClientLevel(server.overworld().world());
        ClientPacketListener listener = new ClientPacketListener(this, world);
        ServerPlayer self = server.placeNewPlayer(name, listener);
        listener.setServerPlayer(self);
        LocalPlayer p = new LocalPlayer(world, name);
        p.setId(self.getId());
        p.setUUID(self.getUUID());
        p.snapTo(self.getX(), self.getY(), self.getZ(), self.getYRot(), self.getXRot());
        level = world;
        player = p;
        connection = listener;
        world.addEntity(p);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(listener, listener, this);
        server.playerReady(self);
    }

    /** Leaves the world; the server forgets the player. */
    public void disconnect() {
        if (connection == null) return;
        ClientPacketListener old = connection;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(old, this);
        old.serverPlayer().getServer().disconnect(old.serverPlayer());
        gui.setScreen(null);
        soundManager.stopAll();
        connection = null;
        level = null;
        player = null;
    }

    /** One client tick: the open screen, the world's entities, the sounds, then the mods' end-of-tick handlers. */
    public void tick() {
        if (gui.screen() != null) gui.screen().tick();
        if (level != null) {
            level.tickEntities();
            if (connection != null) connection.sendPosition();
        }
        soundManager.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public SubmitNodeStorage render(@Nullable Path file) throws IOException {
        return gameRenderer.render(deltaTracker.getGameTimeDeltaPartialTick(false), file);
    }
}
