package torvatra.security.auth.ntlm;

/**
 * Constants of the NTLM messages.
 */
public interface NTLMConstants {
    /** The signature that starts each NTLM message: "NTLMSSP" and a zero byte */
    byte[] NTLMSSP_SIGNATURE = { 'N', 'T', 'L', 'M', 'S', 'S', 'P', 0 };

    /** The flag that tells that strings are sent as Unicode */
    int NTLMSSP_NEGOTIATE_UNICODE = 0x00000001;
}
