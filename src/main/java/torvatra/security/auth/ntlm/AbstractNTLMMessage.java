package torvatra.security.auth.ntlm;

/**
 * The base of the NTLM messages.
 */
public abstract class AbstractNTLMMessage implements NTLMConstants {
    /** True when strings are sent as Unicode */
    private final boolean unicode;

    /**
     * Create a message.
     *
     * @param unicode true when strings are sent as Unicode
     */
    protected AbstractNTLMMessage(boolean unicode) {
        this.unicode = unicode;
    }

    /**
     * Tell if strings are sent as Unicode.
     *
     * @return true for Unicode
     */
    public boolean useUnicodeEnabled() {
        return unicode;
    }

    /**
     * Get the message as it is sent.
     *
     * @return the message bytes
     */
    public abstract byte[] toByteArray();
}
