package torvatra.util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Defines a byte rate. The unit of these value is "bytes per millisecond".
 * 
 */
public class ByteRate implements Comparable<ByteRate>, Serializable
{
  private static final long serialVersionUID = -6044499346502087300L;
  
  /** the formatter, one per thread, as a DecimalFormat may not be shared between threads */
  private static final ThreadLocal<NumberFormat> nf = ThreadLocal.withInitial(() -> new DecimalFormat("0.000"));

  /**
   * Entry of byte units.
   */
  public enum ByteUnit
  {
    /**
     * Multipliers are bytes per millisecond for one unit per second. 1 bps is 0.125 B/s, or
     * 0.000125. 1 kbps is 1024 bits/s = 128 B/s, or 0.128. 1 Mbps is 131072 B/s, or 131.072.
     */
    bps ("bps", 0.000125),
    Bps ("Bps", 0.001),

    kbps ("kbps", 0.128),
    kBps ("kBps", 1.024),

    Mbps ("Mbps", 131.072),
    MBps ("MBps", 1048.576),

    /**
     * Infinite multiplier. toString never divides by it, because it picks another unit for this
     * case.
     */
    unlimited ("Unlimited", Double.POSITIVE_INFINITY);
    
    private String name;
    private double multiplier;

    private ByteUnit(String name, double multiplier)
    {
      this.name = name;
      this.multiplier = multiplier;
    }

    public String getName()
    {
      return name;
    }
    
    public double getMultiplier()
    {
      return multiplier;
    }
  }

  /** the byte unit */
  private ByteUnit byteUnit;

  /** the bytes per millisecond */
  private volatile double bytesPerMSec;

  /**
   * Default constructor.
   */
  public ByteRate()
  {
    // A zero rate shown in Bps.
    this(0, ByteUnit.Bps);
  }
      
  /**
   * Create a new instance.
   * 
   * @param bytesPerMSec
   *          the bytes per millisecond
   */
  public ByteRate(double bytesPerMSec)
  {
    this(bytesPerMSec, ByteUnit.Bps);
  }

  /**
   * Create a new instance.
   * 
   * @param bytesPerMSec
   *          the bytes per millisecond, a <code>double</code>.
   * @param byteUnit
   *          the byte unit, a <code>ByteRate.ByteUnit</code>.
   */
  public ByteRate(double bytesPerMSec, ByteUnit byteUnit)
  {
    this.bytesPerMSec = bytesPerMSec;
    this.byteUnit = byteUnit;
  }

  /**
   * Get the bytes per millisecond
   * 
   * @return bytesPerMSec
   *          the bytes per millisecond
   */
  public double getBytesPerMilliSecond()
  {
    return bytesPerMSec;
  }

  /**
   * Reverses the bytes per millisecond. 
   * The result is the milliseconds per byte.
   * 
   * @return the reversed bytes, as <code>double</code>.
   */
  public double getMilliSecondPerByte()
  {
    // A zero rate gives positive infinity, not an exception.
    return 1.0/bytesPerMSec;
  }

  /**
   * Set the byte per millisecond.
   * 
   * @param bytesPerMSec the byteRange to set
   */
  public void setBytesPerMilliSecond(double bytesPerMSec)
  {
    this.bytesPerMSec = bytesPerMSec;
  }

  /**
   * Get the ByteUnit.
   * 
   * @return byteUnit
   *          the ByteUnit
   */
  public ByteUnit getByteUnit()
  {
    return byteUnit;
  }

  /**
   * Set the ByteUnit.
   * 
   * @param byteUnit the byteUnit to set
   */
  public void setByteUnit(ByteUnit byteUnit)
  {
    this.byteUnit = byteUnit;
  }

  /**
   * Get the hashcode.
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode ()
  {
    // Uses only the rate, consistent with equals, which ignores the unit.
    return Double.valueOf(bytesPerMSec).hashCode();
  }

  /**
   * Compares to objects.
   * The object must be a <code>ByteRate</code> instance.
   * 
   * @param obj
   *          the object to compare.
   * 
   * @return <code>true</code> if this object is the same as the obj argument
   *         else <code>false</code>.
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals (Object obj)
  {
    if (obj instanceof ByteRate)
    {
      // Rates are equal when their bytes per millisecond compare equal, whatever their units.
      // Double.compareTo treats NaN as equal to NaN and -0.0 as less than 0.0.
      return compareTo((ByteRate)obj) == 0;
    }
    return false;
  }

  /**
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo(ByteRate o)
  {
    if (o == null)
    {
      // A null argument makes this rate compare as smaller.
      return -1;
    }
    return Double.valueOf(bytesPerMSec).compareTo(Double.valueOf(o.bytesPerMSec));
  }

  /**
   * Converts a <code>ByteRate</code> instance to a <code>String</code> instance.
   * The return is formated to the highest unit (for values i > 1).
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // For unlimited, the largest unit that yields a value above 1 is used. 2048 gives "1.953
    // MBps". Exactly 1048.576 is not above 1 in MBps, so it shows "1024.000 kBps".
    if(byteUnit == ByteUnit.unlimited)
    {
      double v;
      
      v = bytesPerMSec / ByteUnit.MBps.getMultiplier();
      if(v > 1)
      {
        return nf.get().format(v) + " " + ByteUnit.MBps.toString();
      }
      v = bytesPerMSec / ByteUnit.kBps.getMultiplier();
      if(v > 1)
      {
        return nf.get().format(v) + " " + ByteUnit.kBps.toString();
      }
      v = bytesPerMSec / ByteUnit.Bps.getMultiplier();
      return nf.get().format(v) + " " + ByteUnit.Bps.toString();
    }
    // The rate is divided by the unit's multiplier: 1.0 in Bps shows "1000.000 Bps". The label is
    // the constant name, so it is "unlimited", not getName's "Unlimited".
    return "" + nf.get().format(bytesPerMSec / byteUnit.getMultiplier()) + " " + byteUnit.toString();
  }
}
