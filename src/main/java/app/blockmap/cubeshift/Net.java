/*
 * Defines each custom payload as a record holding its fields, a Type id in the mod namespace, and
 * a StreamCodec that writes the fields in a fixed order. register adds the three client-to-server
 * types (form request, crash report, horn) and the two server-to-client types (crashed notice,
 * rules). It must run before receivers for these types are registered.
 */
package app.blockmap.cubeshift;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The custom payloads exchanged between client and server.
 */
public final class Net {
    private Net() {}

    /** "Turn into this." Which form, and the server decides whether it may. */
    public record FormRequest(String form) implements CustomPacketPayload {
        public static final Type<FormRequest> TYPE = new Type<>(Cubeshift.id("form"));
        /**
         * stringUtf8(16) limits the form name to 16 characters, which covers every Form id.
         */
        public static final StreamCodec<ByteBuf, FormRequest> CODEC =
                StreamCodec.composite(ByteBufCodecs.stringUtf8(16), FormRequest::form, FormRequest::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** The client reports a crash into entity {@code vehicle} at {@code speed}. */
    public record Crash(int vehicle, float speed) implements CustomPacketPayload {
        public static final Type<Crash> TYPE = new Type<>(Cubeshift.id("crash"));
        /**
         * Fields are written as a varint, then a float; both sides decode in that same order.
         */
        public static final StreamCodec<ByteBuf, Crash> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Crash::vehicle,
                ByteBufCodecs.FLOAT, Crash::speed,
                Crash::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Tells clients that {@code player} crashed. */
    public record Crashed(int player) implements CustomPacketPayload {
        public static final Type<Crashed> TYPE = new Type<>(Cubeshift.id("crashed"));
        /**
         * player carries an entity id as a varint.
         */
        public static final StreamCodec<ByteBuf, Crashed> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, Crashed::player, Crashed::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** The server's house rules: which forms are allowed (bit per {@link Form}) and whether you can crash. */
    public record Rules(int forms, boolean crashes) implements CustomPacketPayload {
        public static final Type<Rules> TYPE = new Type<>(Cubeshift.id("rules"));
        /**
         * forms is the bitmask from ServerConfig.formBits, sent as a varint.
         */
        public static final StreamCodec<ByteBuf, Rules> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Rules::forms,
                ByteBufCodecs.BOOL, Rules::crashes,
                Rules::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public boolean allows(Form form) {
            // Bit n stands for the Form with ordinal n. For example, forms 5 (binary 101) allows
            // BODY (bit 0) and CAR (bit 2) but not BOAT (bit 1).
            return (forms & (1 << form.ordinal())) != 0;
        }
    }

    /** "Honk." Carries nothing; the server uses the sending player. */
    public record Horn() implements CustomPacketPayload {
        public static final Horn INSTANCE = new Horn();
        public static final Type<Horn> TYPE = new Type<>(Cubeshift.id("horn"));
        /**
         * A unit codec writes no bytes and always decodes to the shared INSTANCE.
         */
        public static final StreamCodec<ByteBuf, Horn> CODEC = StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Called from Cubeshift.onInitialize before the receivers are set up.
     */
    static void register() {
        PayloadTypeRegistry.serverboundPlay().register(FormRequest.TYPE, FormRequest.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Crash.TYPE, Crash.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Horn.TYPE, Horn.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Crashed.TYPE, Crashed.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Rules.TYPE, Rules.CODEC);
    }
}
