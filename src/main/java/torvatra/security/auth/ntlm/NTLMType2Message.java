package torvatra.security.auth.ntlm;

import java.util.Arrays;

/**
 * The type-2 (challenge) message that a server sends: signature, type 2, the target name, the
 * flags at offset 20 and the 8-byte challenge at offset 24.
 */
public class NTLMType2Message extends AbstractNTLMMessage {
    /** The message bytes */
    private final byte[] message;

    /**
     * Read a type-2 message.
     *
     * @param message the message bytes
     */
    public NTLMType2Message(byte[] message) {
        super((NTLMUtil.getInstance().readULong(message, 20) & NTLMSSP_NEGOTIATE_UNICODE) != 0);
        this.message = message.clone();
    }

    /**
     * Get the server challenge.
     *
     * @return the 8 challenge bytes
     */
    public byte[] getChallenge() {
        return Arrays.copyOfRange(message, 24, 32);
    }

    /**
     * @see torvatra.security.auth.ntlm.AbstractNTLMMessage#toByteArray()
     */
    @Override
    public byte[] toByteArray() {
        return message.clone();
    }
}
