/*
 * A single-field record sent under the TYPE id and serialized with CODEC; the whole content is one
 * boolean.
 */
package app.blockmap.cubeshift;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: this client's autoBoat preference.
 */
public record ShiftPrefPayload(boolean autoBoat) implements CustomPacketPayload {

    /**
     * Both sides must register this payload under the same id for it to be routed.
     */
    public static final Type<ShiftPrefPayload> TYPE = new Type<>(Cubeshift.id("pref"));

    /**
     * Writes the boolean through ByteBufCodecs.BOOL and rebuilds the record with its canonical
     * constructor.
     */
    public static final StreamCodec<ByteBuf, ShiftPrefPayload> CODEC =
        StreamCodec.composite(ByteBufCodecs.BOOL, ShiftPrefPayload::autoBoat,
            ShiftPrefPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
