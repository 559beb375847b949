// Stand-in for Minecraft's ByteBufCodecs: the basic value codecs on a netty buffer.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override public Boolean decode(ByteBuf b) { return b.readBoolean(); }
        @Override public void encode(ByteBuf b, Boolean v) { b.writeBoolean(v); }
    };

    public static final StreamCodec<ByteBuf, Float> FLOAT = new StreamCodec<>() {
        @Override public Float decode(ByteBuf b) { return b.readFloat(); }
        @Override public void encode(ByteBuf b, Float v) { b.writeFloat(v); }
    };

    /** Seven bits a byte, low first; the top bit says another byte follows. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override public Integer decode(ByteBuf b) {
            int value = 0;
            for (int shift = 0; ; shift += 7) {
                if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
                byte in = b.readByte();
                value |= (in & 0x7F) << shift;
                if ((in & 0x80) == 0) return value;
            }
        }

        @Override public void encode(ByteBuf b, Integer v) {
            int value = v;
            while ((value & ~0x7F) != 0) {
                b.writeByte((value & 0x7F) | 0x80);
                value >>>= 7;
            }
            b.writeByte(value);
        }
    };

    /** A VarInt byte length, then the UTF-8 bytes; at most max characters. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int max) {
        return new StreamCodec<>() {
            @Override public String decode(ByteBuf b) {
                int len = VAR_INT.decode(b);
                // Failures here are IllegalArgumentException; Minecraft throws netty's
                // DecoderException and also rejects a negative length.
                if (len > max * 3) throw new IllegalArgumentException("String too long: " + len + " bytes");
                String s = b.readCharSequence(len, StandardCharsets.UTF_8).toString();
                if (s.length() > max) throw new IllegalArgumentException("String too long: " + s.length() + " > " + max);
                return s;
            }

            @Override public void encode(ByteBuf b, String s) {
                // Minecraft throws netty's EncoderException in this case.
                if (s.length() > max) throw new IllegalArgumentException("String too long: " + s.length() + " > " + max);
                byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
                VAR_INT.encode(b, bytes.length);
                b.writeBytes(bytes);
            }
        };
    }
}
