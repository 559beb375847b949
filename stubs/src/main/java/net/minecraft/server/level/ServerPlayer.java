// Stand-in for Minecraft's ServerPlayer: a player on the server, driven by its client if it has one.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private Input lastClientInput = Input.EMPTY;
    private Vec3 knownMovement = Vec3.ZERO;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public MinecraftServer getServer() { return server; }

    /** The keys its client held last tick. */
    public Input getLastClientInput() { return lastClientInput; }
    public void setLastClientInput(Input input) { lastClientInput = input; }

    /** The movement its client reported last tick. */
    @Override public Vec3 getKnownMovement() { return knownMovement; }
    public void setKnownMovement(Vec3 movement) { knownMovement = movement; }

    /** A player's copy on the server never drives itself: its client does, or nobody. */
    @Override public boolean isLocalInstanceAuthoritative() { return false; }

    /** A player without a client of its own still falls and lands. */
    @Override
    public void tick() {
        super.tick();
        if (connection.client() == null && !isPassenger()) moveWith(Input.EMPTY);
    }

    /** The client is told at once, since it drives the player's position. */
    @Override
    public void teleportTo(double x, double y, double z) {
        super.teleportTo(x, y, z);
        if (connection != null && connection.client() != null) connection.client().handleTeleport(this);
    }

    @Override
    public void sendOverlayMessage(Component message) {
        if (connection.client() != null) connection.client().handleOverlay(message);
    }

    public void sendSystemMessage(Component message) {
        if (connection.client() != null) connection.client().handleSystemChat(message);
    }

    /** Operator level 4, as the host of a single-player world with cheats. */
    public int getPermissionLevel() { return 4; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, position(), getPermissionLevel());
    }
}
