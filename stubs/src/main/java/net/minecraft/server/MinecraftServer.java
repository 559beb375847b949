// Stand-in for Minecraft's integrated server: one world, its players, commands and ticking.
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.FlatLevelSource;

import org.jspecify.annotations.Nullable;

public class MinecraftServer {
    private final ServerLevel level;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands;

    public MinecraftServer(FlatLevelSource world) {
        this.level = new ServerLevel(this, world);
        this.commands = new Commands();
    }

    public ServerLevel overworld() { return level; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }

    /** Every entity ticks, then the mods' end-of-tick handlers run, then the clients are brought in step. */
    public void tickServer() {
        level.tickEntities();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        level.getChunkSource().broadcastChanges();
    }

    /** A player joins at the world spawn, with the given client or none. */
    public ServerPlayer placeNewPlayer(String name, @Nullable ClientPacketListener client) {
        ServerPlayer player = new ServerPlayer(this, level, name);
        player.connection = new ServerGamePacketListenerImpl(player, client);
        player.snapTo(0.5, 64, 0.5, 0, 0);
        level.addFreshEntity(player);
        playerList.add(player);
        return player;
    }

    /** Tells the mods the player is ready, once its client (if any) has joined. */
    public void playerReady(ServerPlayer player) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, player.connection, this);
    }

    public void disconnect(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
        playerList.remove(player);
        player.discard();
    }
}
