/*
 * Pins the handshake's byte layout. The registered codecs encode each payload into a Netty buffer,
 * the test checks its size and single bytes at fixed offsets, then decodes it back to an equal
 * record.
 */
package dev.obsalio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The handshake's wire format, through the codecs the mod registers. */
class PayloadCodecTest {

    @Test
    void helloAndUsersRoundTripWithUsersBeforeLite() {
        ByteBuf hello = Unpooled.buffer();
        HelloPayload.CODEC.encode(hello, new HelloPayload(true));
        // A hello holding one boolean encodes to a single byte.
        assertEquals(1, hello.readableBytes());
        assertEquals(new HelloPayload(true), HelloPayload.CODEC.decode(hello));

        UUID a = new UUID(1, 2);
        UUID b = new UUID(3, 4);
        UsersPayload users = new UsersPayload(List.of(a, b), List.of(b));
        ByteBuf buf = Unpooled.buffer();
        UsersPayload.CODEC.encode(buf, users);
        // Count, two UUIDs, then the Lite list's count and its one UUID.
        assertEquals(1 + 32 + 1 + 16, buf.readableBytes());
        assertEquals(2, buf.getByte(0));
        // Offset 33 is 1 count byte plus 2 × 16 UUID bytes; here the Lite list's count of 1
        // begins.
        assertEquals(1, buf.getByte(33));
        // The Lite UUID is b, whose most significant long, read big-endian, is 3.
        assertEquals(3L, buf.getLong(34));
        assertEquals(users, UsersPayload.CODEC.decode(buf));
        // Decoding must consume every byte, with nothing left over.
        assertEquals(0, buf.readableBytes());
    }
}
