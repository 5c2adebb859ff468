package torvatra.security.messagedigest;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5 whose key is cut to 64 bytes (a longer key is not hashed first), as NTLMv2 uses it; the
 * JDK's HmacMD5 does the work.
 */
public class HMACT64 extends MessageDigest
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private final Mac mac;

  /**
   * Create the HMAC for a key.
   * 
   * @param key
   *          the key; only its first 64 bytes count.
   */
  public HMACT64(byte[] key)
  {
    super("HMACT64");
    try
    {
      this.mac = Mac.getInstance("HmacMD5");
      this.mac.init(new SecretKeySpec(Arrays.copyOf(key, Math.min(key.length, 64)), "HmacMD5"));
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * @see java.security.MessageDigestSpi#engineUpdate(byte)
   */
  @Override
  protected void engineUpdate (byte input)
  {
    this.mac.update(input);
  }

  /**
   * @see java.security.MessageDigestSpi#engineUpdate(byte[], int, int)
   */
  @Override
  protected void engineUpdate (byte[] input, int offset, int len)
  {
    this.mac.update(input, offset, len);
  }

  /**
   * @see java.security.MessageDigestSpi#engineDigest()
   */
  @Override
  protected byte[] engineDigest ()
  {
    return this.mac.doFinal();
  }

  /**
   * @see java.security.MessageDigestSpi#engineReset()
   */
  @Override
  protected void engineReset ()
  {
    this.mac.reset();
  }
}
