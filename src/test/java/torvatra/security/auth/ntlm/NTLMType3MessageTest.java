/*
 * Builds an NTLM type-3 message from a hand-made type-2 message and reads its fields back with the
 * little-endian helpers of NTLMUtil. The expected responses come from NTLMUtilTest, so both tests
 * rest on the same challenge and password.
 */
package torvatra.security.auth.ntlm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class NTLMType3MessageTest {

    /** A type-2 message as a server sends it: signature, type 2, flags 0x8201, the challenge */
    static byte[] type2() {
        // The signature fills bytes 0 to 7, the message type sits at offset 8, the flags at 20 and
        // the 8-byte challenge at 24, all little-endian, for 32 bytes in all.
        byte[] message = new byte[32];
        System.arraycopy(NTLMConstants.NTLMSSP_SIGNATURE, 0, message, 0, 8);
        NTLMUtil.getInstance().writeULong(message, 8, 2);
        NTLMUtil.getInstance().writeULong(message, 20, 0x8201);
        System.arraycopy(NTLMUtilTest.CHALLENGE, 0, message, 24, 8);
        return message;
    }

    /**
     * Reads a buffer descriptor at offset as a 16-bit length, an equal 16-bit maximum length and a
     * start offset read as 16 bits, and returns the bytes it points to as hex.
     */
    private static String field(byte[] message, int offset) {
        NTLMUtil util = NTLMUtil.getInstance();
        int length = util.readUShort(message, offset);
        assertEquals(length, util.readUShort(message, offset + 2));
        int start = util.readUShort(message, offset + 4);
        return HexFormat.of().formatHex(Arrays.copyOfRange(message, start, start + length));
    }

    private static String unicode(String text) {
        return HexFormat.of().formatHex(text.getBytes(StandardCharsets.UTF_16LE));
    }

    @Test
    void buildsTheType3MessageFromTheType2Message() throws Exception {
        NTLMType2Message type2 = new NTLMType2Message(type2());
        byte[] message = new NTLMType3Message("user", "Password", "host", "domain", type2).toByteArray();
        assertArrayEquals(NTLMConstants.NTLMSSP_SIGNATURE, Arrays.copyOf(message, 8));
        assertEquals(3, NTLMUtil.getInstance().readULong(message, 8));
        // The response fields at 12 and 20 both hold the value NTLMUtilTest expects as the NT
        // response for this challenge and password.
        assertEquals(NTLMUtilTest.NT_RESPONSE, field(message, 12));
        assertEquals(NTLMUtilTest.NT_RESPONSE, field(message, 20));
        // Domain and host come out upper-cased in UTF-16LE, while the user name keeps its case.
        assertEquals(unicode("DOMAIN"), field(message, 28));
        assertEquals(unicode("user"), field(message, 36));
        assertEquals(unicode("HOST"), field(message, 44));
        // The value read at 56 equals the message length, so whatever it points to starts at the
        // end of the message.
        assertEquals(message.length, NTLMUtil.getInstance().readUShort(message, 56));
    }
}
