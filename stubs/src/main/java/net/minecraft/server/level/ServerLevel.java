// Stand-in for Minecraft's ServerLevel: the server's world, its entities and players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.FlatLevelSource;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, FlatLevelSource world) {
        super(world);
        this.server = server;
    }

    @Override public boolean isClientSide() { return false; }
    public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }

    @Override
    public List<ServerPlayer> players() {
        // A new list is built from the entities on each call; Minecraft keeps its own list of
        // players and returns that.
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** Added, and shown at once to the clients, as it is now. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entities.add(entity);
        for (ServerPlayer p : players()) {
            if (p.connection.client() != null) p.connection.client().handleAddEntity(entity);
        }
        return true;
    }

    /** Heard by every player's client but the one named. */
    @Override
    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        // Every player hears the sound at any distance; Minecraft sends it only to players within
        // range.
        for (ServerPlayer p : players()) {
            if (p != except && p.connection.client() != null) {
                p.connection.client().handleSound(x, y, z, sound, source, volume, pitch);
            }
        }
    }
}
