/*
 * Round-trips each network payload through its StreamCodec in a new Netty buffer. Each decoded
 * value must equal the original, and no bytes may remain, so encoder and decoder agree on length.
 * Also covers the length cap on form names and how Rules maps its bit field to forms.
 */
package app.blockmap.cubeshift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

/** The payloads as they cross the wire, and the rules' form bits. */
class NetTest {
    private static <T> T roundTrip(StreamCodec<ByteBuf, T> codec, T value) {
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, value);
        T read = codec.decode(buf);
        // Leftover bytes mean the decoder read less than the encoder wrote.
        assertFalse(buf.isReadable(), "bytes left over");
        return read;
    }

    @Test
    void payloadsSurviveTheirCodecs() {
        assertEquals(new Net.FormRequest("minivan"), roundTrip(Net.FormRequest.CODEC, new Net.FormRequest("minivan")));
        assertEquals(new Net.Crash(300, 1.75f), roundTrip(Net.Crash.CODEC, new Net.Crash(300, 1.75f)));
        assertEquals(new Net.Crashed(7), roundTrip(Net.Crashed.CODEC, new Net.Crashed(7)));
        assertEquals(new Net.Rules(59, false), roundTrip(Net.Rules.CODEC, new Net.Rules(59, false)));
        // Horn carries no fields, so decoding must give back the same singleton.
        assertSame(Net.Horn.INSTANCE, roundTrip(Net.Horn.CODEC, Net.Horn.INSTANCE));
        assertEquals(new ShiftPrefPayload(false), roundTrip(ShiftPrefPayload.CODEC, new ShiftPrefPayload(false)));
    }

    @Test
    void aFormNameLongerThanSixteenIsRefused() {
        // A name of seventeen characters, one past the limit of sixteen, makes the round trip
        // throw.
        assertThrows(IllegalArgumentException.class, () -> roundTrip(Net.FormRequest.CODEC, new Net.FormRequest("x".repeat(17))));
    }

    @Test
    void rulesReadTheBitOfEachFormByOrdinal() {
        // 5 sets bits 0 and 2. BODY and CAR, whose ordinals select those bits, are allowed; BOAT
        // and KITE are not.
        Net.Rules rules = new Net.Rules(5, true);
        assertTrue(rules.allows(Form.BODY));
        assertFalse(rules.allows(Form.BOAT));
        assertTrue(rules.allows(Form.CAR));
        assertFalse(rules.allows(Form.KITE));
    }
}
