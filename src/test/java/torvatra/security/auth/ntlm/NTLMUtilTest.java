/*
 * Checks NTLMUtil's password hashing and challenge responses against fixed expected values, along
 * with its little-endian read and write helpers. CHALLENGE and NT_RESPONSE have package access so
 * that the type-3 message test can reuse them.
 */
package torvatra.security.auth.ntlm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class NTLMUtilTest {
    static final byte[] CHALLENGE = HexFormat.of().parseHex("0123456789abcdef");
    static final String NT_RESPONSE = "67c43011f30298a2ad35ece64f16331c44bdbed927841f94";
    static final String LM_RESPONSE = "98def7b87f88aa5dafe2df779688a172def11c7d5ccdef13";

    private final NTLMUtil util = NTLMUtil.getInstance();

    private static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    @Test
    void ntHashAndResponse() throws Exception {
        byte[] hash = util.createNTPasswordHash("Password");
        // The NT hash is 16 bytes padded with five zero bytes to 21 bytes.
        assertEquals("a4f49c406510bdcab6824ee7c30fd852" + "00".repeat(5), hex(hash));
        assertEquals(NT_RESPONSE, hex(util.createHashPasswordResponse(hash, CHALLENGE)));
    }

    @Test
    void lanManagerHashAndResponse() throws Exception {
        byte[] hash = util.createLanManagerPasswordHash("Password");
        // Only the first 16 bytes of the LAN Manager hash are compared; the rest is not checked
        // here.
        assertEquals("e52cac67419a9a224a3b108f3fa6cb6d", hex(Arrays.copyOf(hash, 16)));
        assertEquals(LM_RESPONSE, hex(util.createHashPasswordResponse(hash, CHALLENGE)));
    }

    @Test
    void lmV2Response() throws Exception {
        byte[] response = util.getLMv2Response("DOMAIN", "user", "SecREt01", CHALLENGE,
                HexFormat.of().parseHex("ffffff0011223344"));
        // The LMv2 response is 24 bytes: 16 computed bytes followed by the 8-byte client challenge
        // passed in, copied unchanged.
        assertEquals("d6e6152ea25d03b7c6ba6629c2d6aaf0ffffff0011223344", hex(response));
    }

    @Test
    void littleEndianHelpersRoundTrip() {
        byte[] buffer = new byte[6];
        util.writeULong(buffer, 0, 0x89abcdef);
        util.writeUShort(buffer, 4, 0xfedc);
        // Both values are written least significant byte first, as the expected array shows.
        assertArrayEquals(new byte[] { (byte) 0xef, (byte) 0xcd, (byte) 0xab, (byte) 0x89, (byte) 0xdc, (byte) 0xfe }, buffer);
        assertEquals(0x89abcdef, util.readULong(buffer, 0));
        assertEquals(0xfedc, util.readUShort(buffer, 4));
    }
}
