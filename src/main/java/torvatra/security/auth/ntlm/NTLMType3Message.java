/*
 * Builds the client's third NTLM handshake message, which answers a server challenge, and turns it
 * into bytes. The constructors take user, host and domain from the caller. Any of these left null
 * is filled from the JVM user name or the local host name. The challenge comes from the given
 * NTLMType2Message, and a 21-byte NT password hash is computed through NTLMUtil. toByteArray later
 * turns that hash and the challenge into 24-byte responses. It writes a 64-byte header of length
 * and offset fields, followed by the domain, user, host, LM and NT data.
 */
package torvatra.security.auth.ntlm;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NTLMType3Message extends AbstractNTLMMessage {
    private String username;

    private String hostName;

    private String domainName;

    private byte[] challenge;

    /**
     * Set to the very same array as ntResponse, so both response slots written by toByteArray get
     * identical bytes.
     */
    private byte[] lmResponse;

    /**
     * Despite the name, this is not yet a wire response: it holds the 21-byte NT hash that
     * toByteArray expands into a 24-byte response.
     */
    private byte[] ntResponse;

    /**
     * Passes null for user, host and domain, so all three are filled from the JVM user name and
     * the local host name.
     */
    public NTLMType3Message(NTLMType2Message msg, String password) throws UnsupportedEncodingException {
        this(null, password, null, null, msg);
    }

    /**
     * msg must not be null, because it is read at once for the unicode setting and again for the
     * challenge. The local host lookup runs on every call, even when both hostName and domainName
     * are given.
     */
    public NTLMType3Message(String username, String password, String hostName, String domainName,
            NTLMType2Message msg) throws UnsupportedEncodingException {

        super(msg.useUnicodeEnabled());

        this.username = username;
        this.hostName = hostName;
        this.domainName = domainName;

        if (username == null) {
            // The user.name system property may itself be absent, in which case username stays
            // null and toByteArray writes an empty user field.
            this.username = System.getProperties().getProperty("user.name");
        }

        // Stays empty when the local host cannot be resolved, which skips the block below and
        // leaves host and domain as passed, possibly null.
        String hostname = "";
        try {
            InetAddress address = InetAddress.getLocalHost();
            hostname = address.getHostName();
        } catch (UnknownHostException e) {
            // no hostname
        }

        if (hostname.length() > 0) {
            // Splits at the first dot. For a local name pc7.corp.example, idx is 3, so the domain
            // defaults to corp.example and the host to pc7. With no dot, or a leading dot (idx 0),
            // the whole name becomes the host and the domain is left as passed.
            int idx = hostname.indexOf('.');
            if (domainName == null && idx > 0) {
                this.domainName = hostname.substring(idx + 1);
            }
            if (hostName == null) {
                if (idx > 0) {
                    this.hostName = hostname.substring(0, idx);
                } else {
                    this.hostName = hostname;
                }
            }
        }

        String p = password;
        // A null password is hashed as the empty string, so MD4 runs over zero bytes.
        if (p == null) {
            p = "";
        }

        challenge = msg.getChallenge();
        ntResponse = NTLMUtil.getInstance().createNTPasswordHash(p);
        // The LM field carries the NT response as well: a LanManager response gives the password away.
        lmResponse = ntResponse;
    }

    public String getUsername() {
        return username;
    }

    public String getHostName() {
        return hostName;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Returns the internal array itself, and it holds the hash rather than a challenge response.
     * Changes made by a caller show up in later toByteArray output.
     */
    public byte[] getNTHashedPassword() {
        return ntResponse;
    }

    /**
     * Returns the same array as getNTHashedPassword, since the constructor points both fields at
     * one array.
     */
    public byte[] getLMHashedPassword() {
        return lmResponse;
    }

    /**
     * Each header field describes one block: a 2-byte length, a 2-byte maximum length, and a
     * 4-byte offset written as a low ushort plus a zero high ushort. The data follows in the order
     * domain, user, host, LM, NT. Example: domain CORP (8 bytes), user bob (6) and host PC1 (6)
     * put LM at 84 and NT at 108, giving 132 bytes in all.
     */
    @Override
    public byte[] toByteArray() {
        try {
            int domainLength = 0;
            byte domain[] = null;
            if (domainName != null) {
                // Domain and host are uppercased but the user name is not. All three are UTF-16LE
                // without a byte order mark, so there are two bytes per char.
                domain = domainName.toUpperCase().getBytes("UnicodeLittleUnmarked");
                domainLength = domain.length;
            }
            int userLength = 0;
            byte user[] = null;
            if (username != null) {
                user = username.getBytes("UnicodeLittleUnmarked");
                userLength = user.length;
            }
            int hostNameLength = 0;
            byte host[] = null;
            if (hostName != null) {
                host = hostName.toUpperCase().getBytes("UnicodeLittleUnmarked");
                hostNameLength = host.length;
            }

            // Both are 24 after construction, since the arrays are always set. Each response is
            // three 8-byte DES blocks.
            int lmLength = (lmResponse != null) ? 24 : 0;
            int ntLength = (ntResponse != null) ? 24 : 0;
            // Every length and offset passes through writeUShort, which keeps only the low 16
            // bits, so the message must stay under 65536 bytes for its offsets to be correct.
            int messageLen = 64 + domainLength + userLength + hostNameLength + lmLength + ntLength;

            byte[] type3 = new byte[messageLen];
            System.arraycopy(NTLMSSP_SIGNATURE, 0, type3, 0, 8);
            NTLMUtil.getInstance().writeULong(type3, 8, 3);
            NTLMUtil.getInstance().writeUShort(type3, 12, lmLength);
            NTLMUtil.getInstance().writeUShort(type3, 14, lmLength);
            NTLMUtil.getInstance().writeUShort(type3, 16, 64 + domainLength + userLength + hostNameLength);
            NTLMUtil.getInstance().writeUShort(type3, 18, 0);
            NTLMUtil.getInstance().writeUShort(type3, 20, ntLength);
            NTLMUtil.getInstance().writeUShort(type3, 22, ntLength);
            NTLMUtil.getInstance().writeUShort(type3, 24, 64 + domainLength + userLength + hostNameLength + lmLength);
            NTLMUtil.getInstance().writeUShort(type3, 26, 0);

            NTLMUtil.getInstance().writeUShort(type3, 28, domainLength);
            NTLMUtil.getInstance().writeUShort(type3, 30, domainLength);
            NTLMUtil.getInstance().writeUShort(type3, 32, 64);
            NTLMUtil.getInstance().writeUShort(type3, 34, 0);

            NTLMUtil.getInstance().writeUShort(type3, 36, userLength);
            NTLMUtil.getInstance().writeUShort(type3, 38, userLength);
            NTLMUtil.getInstance().writeUShort(type3, 40, 64 + domainLength);
            NTLMUtil.getInstance().writeUShort(type3, 42, 0);

            NTLMUtil.getInstance().writeUShort(type3, 44, hostNameLength);
            NTLMUtil.getInstance().writeUShort(type3, 46, hostNameLength);
            NTLMUtil.getInstance().writeUShort(type3, 48, 64 + domainLength + userLength);
            NTLMUtil.getInstance().writeUShort(type3, 50, 0);

            // Write 32-bit integer, little-endian - (session key len/space)
            NTLMUtil.getInstance().writeULong(type3, 52, 0);
            // session key offset: points to the end of the message
            NTLMUtil.getInstance().writeUShort(type3, 56, messageLen);
            NTLMUtil.getInstance().writeUShort(type3, 58, 0);

            // message flags
            NTLMUtil.getInstance().writeUShort(type3, 60, 0x8201);
            NTLMUtil.getInstance().writeUShort(type3, 62, 0);

            // A null or empty string copies nothing; its length field is 0 and the next block's
            // offset stays the same.
            if (domainLength > 0 && domain != null) {
                System.arraycopy(domain, 0, type3, 64, domainLength);
            }
            if (userLength > 0 && user != null) {
                System.arraycopy(user, 0, type3, 64 + domainLength, userLength);
            }
            if (hostNameLength > 0 && host != null) {
                System.arraycopy(host, 0, type3, 64 + domainLength + userLength, hostNameLength);
            }

            if (lmLength > 0) {
                // The challenge is encrypted under three 7-byte slices of the 21-byte hash.
                // Because lmResponse and ntResponse are one array, this block matches the NT block
                // written next.
                byte p24[] = NTLMUtil.getInstance().createHashPasswordResponse(lmResponse, challenge);
                System.arraycopy(p24, 0, type3, 64 + domainLength + userLength + hostNameLength, lmLength);
            }

            if (ntLength > 0) {
                byte p24[] = NTLMUtil.getInstance().createHashPasswordResponse(ntResponse, challenge);
                System.arraycopy(p24, 0, type3, 64 + domainLength + userLength + hostNameLength + lmLength, ntLength);
            }

            return type3;

        } catch (UnsupportedEncodingException e) {
            // toByteArray declares no checked exception, so the encoding failure is rethrown
            // unchecked, with the original message and stack trace.
            IllegalStateException ex = new IllegalStateException(e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }

    }

}
