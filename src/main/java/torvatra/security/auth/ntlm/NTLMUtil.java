/*
 * Stateless helpers shared through one eagerly created instance: little-endian 16- and 32-bit
 * field access, the MD4 NT hash, the DES LanManager hash, an LMv2 response, and the step that
 * turns a 21-byte hash plus a challenge into a 24-byte response. Each hash is padded to 21 bytes.
 * createHashPasswordResponse then cuts it into three 7-byte pieces, each widened to an 8-byte DES
 * key with odd parity bits before encrypting the challenge.
 */
package torvatra.security.auth.ntlm;

import java.io.UnsupportedEncodingException;
import java.security.DigestException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import torvatra.security.messagedigest.HMACT64;
import torvatra.security.messagedigest.Md4;

public class NTLMUtil implements NTLMConstants {
    private static NTLMUtil instance = new NTLMUtil();

    private NTLMUtil() {
        // singleton
    }

    public static NTLMUtil getInstance() {
        return instance;
    }

    /**
     * Reads four bytes little-endian. A set top bit in the fourth byte gives a negative int, so FF
     * FF FF FF reads as -1.
     */
    public int readULong(byte src[], int index) {
        int n0 = src[index + 0] & 0xff;
        int n1 = (src[index + 1] & 0xff) << 8;
        int n2 = (src[index + 2] & 0xff) << 16;
        int n3 = (src[index + 3] & 0xff) << 24;
        return n0 | n1 | n2 | n3;
    }

    /**
     * The result is always between 0 and 65535; for example, bytes 01 82 read as 0x8201.
     */
    public int readUShort(byte[] src, int index) {
        int n0 = src[index] & 0xff;
        int n1 = (src[index + 1] & 0xff) << 8;
        return n0 | n1;
    }

    public void writeULong(byte[] dest, int offset, int ulong) {
        dest[offset] = (byte) (ulong & 0xff);
        dest[offset + 1] = (byte) (ulong >> 8 & 0xff);
        dest[offset + 2] = (byte) (ulong >> 16 & 0xff);
        dest[offset + 3] = (byte) (ulong >> 24 & 0xff);
    }

    /**
     * Only the low 16 bits are stored, so 65536 would be written as 0.
     */
    public void writeUShort(byte[] dest, int offset, int ushort) {
        dest[offset] = (byte) (ushort & 0xff);
        dest[offset + 1] = (byte) (ushort >> 8 & 0xff);
    }

    /**
     * UTF-16LE uses two bytes per char, so buffer is exactly as long as uni. The 16-byte MD4
     * digest is zero-padded to 21 bytes, the length that createHashPasswordResponse slices. A null
     * password throws NullPointerException at getBytes.
     */
    public byte[] createNTPasswordHash(String password) throws UnsupportedEncodingException {
        byte uni[] = password.getBytes("UnicodeLittleUnmarked");
        byte buffer[] = new byte[password.length() * 2];
        System.arraycopy(uni, 0, buffer, 0, uni.length);

        MessageDigest messagedigest = new Md4();
        messagedigest.update(buffer);
        byte[] digest = messagedigest.digest();
        byte result[] = new byte[21];
        System.arraycopy(digest, 0, result, 0, digest.length);
        return result;
    }

    /**
     * The password is uppercased, ASCII-encoded, then truncated or zero-padded to 14 bytes. Each
     * 7-byte half keys DES over the fixed 8-byte constant, and the two results fill 16 of 21
     * bytes. Cipher failures come back as IllegalArgumentException.
     */
    public byte[] createLanManagerPasswordHash(String password) throws UnsupportedEncodingException {
        byte[] rawPassword = password.toUpperCase().getBytes("US-ASCII");
        int length = Math.min(rawPassword.length, 14);
        byte[] cryptPassword = new byte[14];
        System.arraycopy(rawPassword, 0, cryptPassword, 0, length);
        Key key1 = createKey(cryptPassword, 0);
        Key key2 = createKey(cryptPassword, 7);
        byte magicConstant[] = "KGS!@#$%".getBytes("US-ASCII");
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key1);
            byte hashedPasswordPart1[] = cipher.doFinal(magicConstant);
            cipher.init(Cipher.ENCRYPT_MODE, key2);
            byte hashedPasswordPart2[] = cipher.doFinal(magicConstant);
            byte hashedPassword[] = new byte[21];
            System.arraycopy(hashedPasswordPart1, 0, hashedPassword, 0, 8);
            System.arraycopy(hashedPasswordPart2, 0, hashedPassword, 8, 8);
            return hashedPassword;
        } catch (Exception exception) {
            IllegalArgumentException ex = new IllegalArgumentException(exception.getMessage());
            ex.setStackTrace(exception.getStackTrace());
            throw ex;
        }
    }

    /**
     * Spreads the 56 bits of the 7 bytes at pos over 8 bytes, 7 bits each in bits 7..1. For
     * example, keySpec[1] takes p[0]'s low bit as its top bit, plus the top 7 bits of p[1].
     */
    private Key createKey(byte[] password, int pos) {
        byte[] p = new byte[7];
        System.arraycopy(password, pos, p, 0, 7);
        byte[] keySpec = new byte[8];
        keySpec[0] = p[0];
        keySpec[1] = (byte) ((p[0] << 7) | ((p[1] & 0xFF) >>> 1));
        keySpec[2] = (byte) ((p[1] << 6) | ((p[2] & 0xFF) >>> 2));
        keySpec[3] = (byte) ((p[2] << 5) | ((p[3] & 0xFF) >>> 3));
        keySpec[4] = (byte) ((p[3] << 4) | ((p[4] & 0xFF) >>> 4));
        keySpec[5] = (byte) ((p[4] << 3) | ((p[5] & 0xFF) >>> 5));
        keySpec[6] = (byte) ((p[5] << 2) | ((p[6] & 0xFF) >>> 6));
        keySpec[7] = (byte) ((p[6] << 1));

        // Gives each byte an odd count of one bits: an even count in bits 7..1 sets bit 0, an odd
        // count clears it. So 0x00 becomes 0x01, and 0x02 stays 0x02.
        for (int i = 0; i < keySpec.length; i++) {
            byte b = keySpec[i];
            boolean evenParity = ((b >>> 7 ^ b >>> 6 ^ b >>> 5 ^ b >>> 4 ^
                             b >>> 3 ^ b >>> 2 ^ b >>> 1) & 0x01) == 0;
            if (evenParity) {
                keySpec[i] |= 0x01;
            } else {
                keySpec[i] &= 0xfe;
            }
        }

        return new SecretKeySpec(keySpec, "DES");
    }

    /**
     * The MD4 digest of the UTF-16LE password keys a first HMACT64 over the uppercased user, then
     * the domain. That digest keys a second HMACT64 over the server challenge, then the client
     * challenge. clientChallenge needs at least 8 bytes.
     */
    protected byte[] getLMv2Response(String domain, String user, String password, byte[] challenge, byte[] clientChallenge)
                    throws UnsupportedEncodingException, DigestException {
        Md4 md4 = new Md4();
        md4.update(password.getBytes("UnicodeLittleUnmarked"));

        HMACT64 hmac = new HMACT64(md4.digest());
        hmac.update(user.toUpperCase().getBytes("UnicodeLittleUnmarked"));
        hmac.update(domain.toUpperCase().getBytes("UnicodeLittleUnmarked"));

        // Calculate the HMAC_MD5(K, C)

        hmac = new HMACT64(hmac.digest());
        hmac.update(challenge);
        hmac.update(clientChallenge);

        byte[] response = new byte[24];
        hmac.digest(response, 0, 16);

        // the client challenge fills the last 8 bytes of the response
        System.arraycopy(clientChallenge, 0, response, 16, 8);

        return response;
    }

    /**
     * Encrypts the same challenge under the key slices at hash offsets 0, 7 and 14, and places the
     * results at 0, 8 and 16. hashPassword therefore needs at least 21 bytes. Any failure is
     * rethrown as IllegalStateException.
     */
    public byte[] createHashPasswordResponse(byte[] hashPassword, byte[] challenge) {
        byte[] result = new byte[24];
        try {
            desEncrypt(result, hashPassword, 0, 0, challenge);
            desEncrypt(result, hashPassword, 8, 7, challenge);
            desEncrypt(result, hashPassword, 16, 14, challenge);
            return result;
        } catch (Exception exception) {
            // rethrow unchecked, keeping the original stack trace
            IllegalStateException ex = new IllegalStateException(exception.getMessage());
            ex.setStackTrace(exception.getStackTrace());
            throw ex;
        }
    }

    private void desEncrypt(byte result[], byte[] hashPassword, int resultPos, int hashPasswordPos, byte challenge[])
                    throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalStateException,
                    IllegalBlockSizeException, BadPaddingException {

        // The 7 bytes are widened to 8, because DESKeySpec reads an 8-byte key.
        byte[] password = new byte[7];
        System.arraycopy(hashPassword, hashPasswordPos, password, 0, 7);

        KeySpec keySpec = new DESKeySpec(preparePassword(password));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        // Only the first 8 bytes of the cipher output, one DES block, are kept.
        byte cryptedResult[] = cipher.doFinal(challenge);
        System.arraycopy(cryptedResult, 0, result, resultPos, 8);
    }

    /**
     * Gives the same layout as createKey, bit by bit. Input bit k, counted from the low bit of
     * password[6], goes to output bit bitIndex, which skips one position after each 7 bits. Trace:
     * k 0..6 fill keyBytes[7] bits 1..7, then parity goes to its bit 0, and bitIndex jumps from 7
     * to 9.
     */
    private byte[] preparePassword(byte[] password) {
        byte keyBytes[] = new byte[8];
        int bitIndex = 1;
        int bitCount = 0;
        for (int k = 0; k < 56; k++) {
            boolean bitSet = (password[6 - k / 8] & 1 << k % 8) > 0;
            if (bitSet) {
                keyBytes[7 - bitIndex / 8] |= 1 << bitIndex % 8 & 0xff;
                bitCount++;
            }
            if ((k + 1) % 7 == 0) {
                // Odd parity: with an even count among the 7 data bits, bit 0 is set; otherwise it
                // stays 0 from the zeroed array.
                if (bitCount % 2 == 0) {
                    keyBytes[7 - bitIndex / 8] |= 1;
                }
                bitIndex++;
                bitCount = 0;
            }
            bitIndex++;
        }
        return keyBytes;
    }

}
