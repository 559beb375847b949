// Stand-in for Fabric API's ClientPlayNetworking: payloads between this client and the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) { return RECEIVERS.containsKey(type); }

    /** Connected, and the server listens for this type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        // Asks the server-side receiver table in this same process, not the channels a server
        // announced.
        return Minecraft.getInstance().getConnection() != null && ServerPlayNetworking.hasReceiver(type);
    }

    public static void send(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) throw new IllegalStateException("Cannot send packets when not in game!");
        // The payload goes through its codec and reaches the server handler at once on the calling
        // thread, where Fabric sends it over the connection.
        ServerPlayNetworking.receive(connection.serverPlayer(), PayloadTypeRegistry.serverboundPlay().transfer(payload));
    }

    /** A payload from the server, already read from its bytes. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(T payload) {
        // The handler runs at once on the calling thread, and a payload with no receiver is
        // dropped.
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler == null) return;
        Minecraft mc = Minecraft.getInstance();
        handler.receive(payload, new Context() {
            @Override public Minecraft client() { return mc; }
            @Override public LocalPlayer player() { return mc.player; }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Has no responseSender, unlike Fabric's Context.
     */
    public interface Context {
        Minecraft client();
        LocalPlayer player();
    }
}
