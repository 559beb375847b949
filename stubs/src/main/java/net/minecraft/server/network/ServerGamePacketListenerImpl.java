// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection on the server, to its client if it has one.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public class ServerGamePacketListenerImpl implements PacketSender {
    public final ServerPlayer player;
    private final @Nullable ClientPacketListener client;

    public ServerGamePacketListenerImpl(ServerPlayer player, @Nullable ClientPacketListener client) {
        this.player = player;
        this.client = client;
    }

    public ServerPlayer getPlayer() { return player; }
    public @Nullable ClientPacketListener client() { return client; }

    public void send(Packet<ClientPacketListener> packet) {
        // The packet is handled at once by the client, with no connection in between, and is
        // dropped when there is no client.
        if (client != null) packet.handle(client);
    }
}
