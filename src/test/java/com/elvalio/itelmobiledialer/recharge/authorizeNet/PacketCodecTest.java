/*
 * Round-trips a header and four string fields through PacketCodec and checks the layout byte by
 * byte. A message is a 2-byte type and a 2-byte total length, then for each field a 2-byte tag, a
 * 2-byte length and the value in ISO-8859-1.
 */
package com.elvalio.itelmobiledialer.recharge.authorizeNet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PacketCodecTest {

    @Test
    public void fieldsReadBackAsWritten() {
        byte[] buffer = new byte[1024];
        // 300 characters is too long for a one-byte length, so the length field must use both of
        // its bytes.
        String longValue = new String(new char[300]).replace('\0', 'x');
        String[] values = {"4111111111111111", longValue, "caf\u00e9 \u00ff", ""};
        // 0x80FF sets the top bit, checking that tags read back as unsigned.
        int[] tags = {100, 1544, 0x80FF, 1565};
        assertEquals(4, PacketCodec.writeHeader(buffer, 0x8C0B));
        int size = 4;
        for (int i = 0; i < tags.length; i++) {
            // Each call appends after the message's current end and returns the new total, which
            // also becomes the length stored in the header.
            size = PacketCodec.writeStringField(tags[i], values[i], buffer);
        }
        assertEquals(0x8C0B, PacketCodec.readUnsignedShort(buffer, 0));
        assertEquals(size, PacketCodec.readUnsignedShort(buffer, 2));
        // 4 header bytes, 4 field headers of 4 bytes, then the values: 16, 300, 6 (each accented
        // letter is one byte) and 0 for the empty string.
        assertEquals(4 + 4 * 4 + 16 + 300 + 6, size);
        int offset = 4;
        for (int i = 0; i < tags.length; i++) {
            assertEquals(tags[i], PacketCodec.readUnsignedShort(buffer, offset));
            int length = PacketCodec.readUnsignedShort(buffer, offset + 2);
            offset += 4;
            assertEquals(values[i], new String(Arrays.copyOfRange(buffer, offset, offset + length), StandardCharsets.ISO_8859_1));
            offset += length;
        }
        assertEquals(size, offset);
    }
}
