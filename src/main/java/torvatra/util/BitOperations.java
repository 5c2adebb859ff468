package torvatra.util;

import java.util.BitSet;

import torvatra.pattern.vo.AbstractValueObject;

/**
 * Encapsulates some Bit operations on a <code>long</code> value
 * (64 bits).
 * 
 */
public class BitOperations extends AbstractValueObject
{
  private static final long serialVersionUID = -6224475239734229751L;

  /** Used to address the bits of a <code>long</code>. */
  private static final int ADDRESS_BITS_PER_UNIT = 6;

  /** The number of bits of a <code>long</code>. */
  private static final int BITS_PER_UNIT = 1 << ADDRESS_BITS_PER_UNIT;

  /** This bit mask can be used to obtain the bit index. */
  private static final int BIT_INDEX_MASK = BITS_PER_UNIT - 1;

  private long value;

  /**
   * Create a new instance.
   * 
   * @param value
   *          the long value.
   */
  public BitOperations(long value)
  {
    this.value = value;
  }

  /**
   * Create a new instance.
   * 
   * @param bytes
   *          the byte array.
   */
  public BitOperations(byte[] bytes)
  {
    this.value = ByteArray.toLong(bytes);
  }

  /**
   * Create a new instance.
   * 
   * @param bytes
   *          the byte array.
   */
  public BitOperations(ByteArray bytes)
  {
    this.value = bytes.toLong();
  }

  /**
   * Create a new instance.
   * 
   * @param bitSet
   *          the bit set.
   */
  public BitOperations(BitSet bitSet)
  {
    // Bytes are ordered most significant first, with one spare byte. Bits {0, 9} give length 10,
    // so 2 bytes: {0x02, 0x01}. A length of 8 also yields 2 bytes.
    byte[] bytes = new byte[bitSet.length() / 8 + 1];

    for (int i = 0; i < bitSet.length(); i++)
    {
      if (bitSet.get(i))
      {
        // Bit i goes into byte i/8 counted from the end, at position i%8 inside it.
        bytes[bytes.length - i / 8 - 1] |= 1 << (i % 8);
      }
    }
    this.value = ByteArray.toLong(bytes);
  }

  /**
   * Get the value of a certain bit. The bit with a bit index of 1 is the right
   * most bit of the value.
   * 
   * @param bitIndex
   *          the bit index.
   * @return <code>true</code> if the bit is set else it is <code>false</code>.
   */
  public boolean get (int bitIndex)
  {
    // bitIndex is one-based: 1 is the rightmost bit. See checkBit for the valid range.
    return checkBit(bitIndex, value);
  }

  /**
   * Set a specific bit (mask) to the given value
   * 
   * @param bitIndex
   *          the bit index; as in {@link #get(int)}, 1 is the right most bit.
   * @param set
   *          <code>true</code> enable the mask or <code>false</code> disable the
   *          mask.
   */
  public void set (int bitIndex, boolean set)
  {
    long bitPattern = bitMask(bitIndex - 1);
    if (set)
    {
      value |= bitPattern;
    }
    else
    {
      value &= ~bitPattern;
    }
  }

  /**
   * Create a boolean array with the size of this long value.
   * 
   * @return a <code>boolean array</code> instance, where the boolean array
   *         size is the number of bits of this long value. The boolean array
   *         starts at index 0 with the right most bit.
   */
  public boolean[] toBooleanArray ()
  {
    return toBooleanArray(value);
  }

  /**
   * Create a bit set of this long value.
   * 
   * @return a <code>BitSet</code> instance.
   */
  public BitSet toBitSet ()
  {
    BitSet bits = new BitSet();
    // BitSet indices are zero-based, so index i holds checkBit(i + 1).
    int maxValue = numberOfBits(value);

    for (int i = 0; i < maxValue; i++)
    {
      if (checkBit(i + 1, value))
      {
        bits.set(i);
      }
    }
    return bits;
  }

  /**
   * Create a byte array of this long value.
   * 
   * @return a <code>byte[]</code> instance.
   * @see ByteArray
   */
  public byte[] toByteArray ()
  {
    return ByteArray.toBytes(value);
  }

  /**
   * Create a binary string representation of this long value.
   * 
   * @return the binary <code>String</code> representation of this long value.
   *         The left byte is the most important and first byte.
   */
  public String toBinaryString ()
  {
    return Long.toBinaryString(value);
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode ()
  {
    final int PRIME = 1000003;
    int result = super.hashCode();
    // Folds the high and low 32-bit halves in after the superclass hash, matching equals, which
    // also requires super.equals.
    result = PRIME * result + (int)(value >>> 32);
    result = PRIME * result + (int)(value & 0xFFFFFFFF);
    return result;
  }

  /**
   * @see torvatra.pattern.vo.AbstractValueObject#equals(java.lang.Object)
   */
  public boolean equals (Object oth)
  {
    if (this == oth)
    {
      return true;
    }
    if (oth == null)
    {
      return false;
    }
    // An exact class match is required, so a subclass instance is never equal.
    if (oth.getClass() != getClass())
    {
      return false;
    }
    if (!super.equals(oth))
    {
      return false;
    }
    BitOperations other = (BitOperations)oth;
    if (value != other.value)
    {
      return false;
    }
    return true;
  }

  /**
   * Get the long value.
   * 
   * @return the value, a <code>long</code>.
   */
  public long value ()
  {
    return value;
  }

  /**
   * Get the long value as a string.
   * 
   * @see java.lang.Object#toString()
   */
  public String toString ()
  {
    return "" + value;
  }

  /**
   * Get the value of a certain bit. The bit with a bit index of 1 is the right
   * most bit of the value.
   * 
   * @param bitIndex
   *          the bit index.
   * @param value
   *          the value to check.
   * @return <code>true</code> if the bit is set else it is <code>false</code>.
   */
  public static boolean checkBit (int bitIndex, long value)
  {
    // The index may not exceed the bit length of the value. For 5 (binary 101) the maximum is 3,
    // and checkBit(4, 5) throws.
    int num = numberOfBits(value);
    if (bitIndex < 1 || bitIndex > num)
    {
      throw new IllegalArgumentException("Invalid bit index, max bit value is " + num);
    }
    // Turns the one-based index into a mask: index 1 gives 1, and index 3 gives 4.
    long bitPattern = bitMask(bitIndex - 1);
    return ((value & bitPattern) == bitPattern);
  }

  /**
   * Given a bit count, how many do we need?
   * 
   * @param v
   *          the value to fid out the number of bits.
   * @return the number of bits representing this value, a <code>int</code>.
   */
  public static int numberOfBits (long v)
  {
    // A do-while, so 0 counts as one bit. The shift is unsigned, so any negative value gives 64.
    // For example, 5 gives 3 and 8 gives 4.
    int count = 0;
    long value = v;
    do
    {
      count++;
      value >>>= 1;
    }
    while (value != 0);
    return count;
  }

  /**
   * Get a boolean array of the given value.
   * 
   * @param value
   *          the value.
   * @return a <code>boolean array</code> instance, where the boolean array
   *         size is the number of bits of the value. The boolean array starts
   *         at index 0 with the right most bit.
   */
  public static boolean[] toBooleanArray (long value)
  {
    // The array length is numberOfBits, so 0 yields {false}.
    int maxValue = numberOfBits(value);
    boolean[] result = new boolean[maxValue];
    for (int i = 0; i < maxValue; i++)
    {
      result[i] = checkBit(i + 1, value);
    }
    return result;
  }

  /**
   * Given a bit index return a unit that masks that bit in its unit.
   * 
   * @param bitIndex
   *          the 64 bit index.
   * @return a <code>long</code> with at most a single bit set.
   */
  public static long bitMask (int bitIndex)
  {
    // Only the low six bits of the index are used. 64 wraps to bit 0, 65 to bit 1, and -1 to bit
    // 63.
    return 1l << (bitIndex & BIT_INDEX_MASK);
  }
}
