package torvatra.util;

/**
 * Encoder and decoder for the Base64 algorithm.
 * 
 * @deprecated use torvatra.util.encoding.Base64 instead
 */
@Deprecated
public final class Base64
{
  /**
   * Version information
   */
  public final static String VERSION = "$Revision: 1.0 $";

  /**
   * Singelton. Holder class.
   * 
   *  
   */
  static private class HOLDER
  {
    /** The unique instance */
    static final Base64 INSTANCE = new Base64();
  }

  /**
   * Default constructor.
   */
  private Base64()
  {}

  /**
   * Singleton access methode.
   * 
   * @return The Base64 instance, a <code>Base64</code>.
   */
  public static Base64 getInstance ()
  {
    // The holder class is initialised on the first call. Class initialisation then yields exactly
    // one instance without locking.
    return HOLDER.INSTANCE;
  }

  /**
   * Encode the given text.
   * 
   * @param input
   *          the input text.
   * @return the encoded text.
   */
  public String encode (String input)
  {
    // Every method forwards to torvatra.util.encoding.Base64, so results and errors come from that
    // class unchanged.
    return torvatra.util.encoding.Base64.getInstance().encode(input);
  }

  /**
   * Encode the given array.
   * 
   * @param array
   *          the array to convert.
   * @return the converted array.
   */
  public ByteArray encode (ByteArray array)
  {
    return torvatra.util.encoding.Base64.getInstance().encode(array);
  }

  /**
   * Encode the given text.
   * 
   * @param bytes
   *          the bytes to encode.
   * @return the encoded bytes.
   */
  public byte[] encode (byte[] bytes)
  {
    return torvatra.util.encoding.Base64.getInstance().encode(bytes);
  }

  /**
   * Decode the given text.
   * 
   * @param input
   *          the input text.
   * @return the decoded text.
   */
  public String decode (String input)
  {
    return torvatra.util.encoding.Base64.getInstance().decode(input);
  }

  /**
   * Decode the given text.
   * 
   * @param array
   *          the array to convert.
   * @return the converted array.
   */
  public ByteArray decode (ByteArray array)
  {
    return torvatra.util.encoding.Base64.getInstance().decode(array);
  }

  /**
   * Decode the given text.
   * 
   * @param bytes
   *          the bytes to decode.
   * @return the decoded bytes.
   */
  public byte[] decode (byte[] bytes)
  {
    return torvatra.util.encoding.Base64.getInstance().decode(bytes);
  }

  /**
   * Get the maximum encoded size.
   * 
   * @param len
   *          the current data len.
   * @return the number of encoded bytes.
   */
  public int encodeSize (int len)
  {
    // The size calculation is also taken from torvatra.util.encoding.Base64.
    return torvatra.util.encoding.Base64.getInstance().encodeSize(len);
  }
}
