package torvatra.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growing array of bytes.
 */
public class ByteArray implements Serializable
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private static final long serialVersionUID = 1L;

  private byte[] buffer;

  private int length;

  /**
   * Create an empty byte array.
   */
  public ByteArray()
  {
    this.buffer = new byte[16];
  }

  /**
   * Create a byte array holding a copy of the given bytes.
   * 
   * @param bytes
   *          the bytes.
   */
  public ByteArray(byte[] bytes)
  {
    this.buffer = bytes.clone();
    this.length = bytes.length;
  }

  /**
   * Append a byte.
   * 
   * @param b
   *          the byte.
   */
  public void append (byte b)
  {
    if (this.length == this.buffer.length)
    {
      this.buffer = Arrays.copyOf(this.buffer, Math.max(16, this.length * 2));
    }
    this.buffer[this.length++] = b;
  }

  /**
   * Get the number of bytes.
   * 
   * @return the length.
   */
  public int length ()
  {
    return this.length;
  }

  /**
   * Get a copy of the bytes.
   * 
   * @return the bytes.
   */
  public byte[] toBytes ()
  {
    return Arrays.copyOf(this.buffer, this.length);
  }

  /**
   * Release the content: the array is empty afterwards.
   */
  public void close ()
  {
    this.buffer = new byte[0];
    this.length = 0;
  }

  /**
   * Get the bytes as a big-endian long value (the last 8 bytes count).
   * 
   * @return the long value.
   */
  public long toLong ()
  {
    return toLong(toBytes());
  }

  /**
   * Get bytes as a big-endian long value: the last 8 bytes count.
   * 
   * @param bytes
   *          the bytes.
   * @return the long value.
   */
  public static long toLong (byte[] bytes)
  {
    long value = 0;
    for (int i = Math.max(0, bytes.length - 8); i < bytes.length; i++)
    {
      value = (value << 8) | (bytes[i] & 0xFF);
    }
    return value;
  }

  /**
   * Get a long value as 8 big-endian bytes.
   * 
   * @param value
   *          the long value.
   * @return the bytes.
   */
  public static byte[] toBytes (long value)
  {
    byte[] bytes = new byte[8];
    for (int i = 7; i >= 0; i--)
    {
      bytes[i] = (byte) value;
      value >>>= 8;
    }
    return bytes;
  }
}
