package torvatra.security.messagedigest;

import java.security.MessageDigest;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * The MD4 message digest (RFC 1320), which the JDK does not offer; Bouncy Castle does the work.
 */
public class Md4 extends MessageDigest
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private final MD4Digest digest = new MD4Digest();

  /**
   * Create an MD4 digest.
   */
  public Md4()
  {
    super("MD4");
  }

  /**
   * @see java.security.MessageDigestSpi#engineUpdate(byte)
   */
  @Override
  protected void engineUpdate (byte input)
  {
    this.digest.update(input);
  }

  /**
   * @see java.security.MessageDigestSpi#engineUpdate(byte[], int, int)
   */
  @Override
  protected void engineUpdate (byte[] input, int offset, int len)
  {
    this.digest.update(input, offset, len);
  }

  /**
   * @see java.security.MessageDigestSpi#engineDigest()
   */
  @Override
  protected byte[] engineDigest ()
  {
    byte[] result = new byte[this.digest.getDigestSize()];
    this.digest.doFinal(result, 0);
    return result;
  }

  /**
   * @see java.security.MessageDigestSpi#engineReset()
   */
  @Override
  protected void engineReset ()
  {
    this.digest.reset();
  }
}
