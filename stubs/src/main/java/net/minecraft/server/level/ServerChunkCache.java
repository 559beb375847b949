// Stand-in for Minecraft's ServerChunkCache: entity tracking, what each client is sent of the server's entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) { this.level = level; }

    /** The players with a client that see the entity: all but the entity itself, within its type's range. */
    public List<ServerPlayer> trackingPlayers(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        double range = entity.getType().clientTrackingRange() * 16.0;
        for (ServerPlayer p : level.players()) {
            if (p != entity && p.connection.client() != null && p.distanceToSqr(entity) <= range * range) out.add(p);
        }
        return out;
    }

    public void sendToTrackingPlayers(Entity entity, Packet<ClientPacketListener> packet) {
        for (ServerPlayer p : trackingPlayers(entity)) p.connection.send(packet);
    }

    /** After a server tick: every client's copies are brought in step with the server's entities. */
    public void broadcastChanges() {
        Map<Integer, List<SynchedEntityData.DataValue<?>>> dirty = new HashMap<>();
        for (Entity e : level.getEntities()) {
            List<SynchedEntityData.DataValue<?>> d = e.getEntityData().packDirty();
            if (d != null) dirty.put(e.getId(), d);
        }
        for (ServerPlayer p : level.players()) {
            if (p.connection.client() != null) p.connection.client().syncEntities(level, dirty);
        }
    }
}
