package torvatra.util.encoding;

import java.nio.charset.StandardCharsets;

import torvatra.util.ByteArray;

/**
 * Base64 encoding and decoding (RFC 4648); Strings are taken and given as UTF-8.
 */
public final class Base64
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private static final Base64 INSTANCE = new Base64();

  /**
   * Use {@link #getInstance()}.
   */
  private Base64()
  {
  }

  /**
   * Get the instance.
   * 
   * @return the instance.
   */
  public static Base64 getInstance ()
  {
    return INSTANCE;
  }

  /**
   * Encode a String.
   * 
   * @param input
   *          the text.
   * @return the Base64 text.
   */
  public String encode (String input)
  {
    return new String(encode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
  }

  /**
   * Encode a byte array.
   * 
   * @param array
   *          the bytes.
   * @return the Base64 bytes.
   */
  public ByteArray encode (ByteArray array)
  {
    return new ByteArray(encode(array.toBytes()));
  }

  /**
   * Encode bytes.
   * 
   * @param bytes
   *          the bytes.
   * @return the Base64 bytes.
   */
  public byte[] encode (byte[] bytes)
  {
    return java.util.Base64.getEncoder().encode(bytes);
  }

  /**
   * Decode a Base64 String.
   * 
   * @param input
   *          the Base64 text.
   * @return the decoded text.
   */
  public String decode (String input)
  {
    return new String(decode(input.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
  }

  /**
   * Decode a Base64 byte array.
   * 
   * @param array
   *          the Base64 bytes.
   * @return the decoded bytes.
   */
  public ByteArray decode (ByteArray array)
  {
    return new ByteArray(decode(array.toBytes()));
  }

  /**
   * Decode Base64 bytes.
   * 
   * @param bytes
   *          the Base64 bytes.
   * @return the decoded bytes.
   */
  public byte[] decode (byte[] bytes)
  {
    return java.util.Base64.getDecoder().decode(bytes);
  }

  /**
   * Get the size of the Base64 encoding of a number of bytes.
   * 
   * @param len
   *          the number of bytes.
   * @return the number of Base64 characters.
   */
  public int encodeSize (int len)
  {
    return (len + 2) / 3 * 4;
  }
}
