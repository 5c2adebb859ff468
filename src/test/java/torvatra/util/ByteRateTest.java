/*
 * Checks how ByteRate prints a rate given in bytes per millisecond and how it compares with other
 * rates. Commas are replaced by dots so the expected text holds under locales with a decimal
 * comma.
 */
package torvatra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import torvatra.util.ByteRate.ByteUnit;

class ByteRateTest
{
  private static String text (double bytesPerMSec, ByteUnit unit)
  {
    return new ByteRate(bytesPerMSec, unit).toString().replace(',', '.');
  }

  @Test
  void printsInItsUnitOrTheLargestFittingOne ()
  {
    // One byte per millisecond is 1000 bytes per second.
    assertEquals("1000.000 Bps", new ByteRate(1.0).toString().replace(',', '.'));
    // 2048 bytes per millisecond is 2,048,000 B/s, and dividing by 1024 twice gives 1.953 MBps.
    assertEquals("1.953 MBps", text(2048, ByteUnit.unlimited));
    // 1048.576 bytes per millisecond is 1,048,576 B/s, yet it prints as 1024.000 kBps.
    assertEquals("1024.000 kBps", text(1048.576, ByteUnit.unlimited));
    assertEquals("500.000 Bps", text(0.5, ByteUnit.unlimited));
  }

  @Test
  void equalityAndOrderFollowTheRate ()
  {
    // The first argument is the rate in bytes per millisecond, and two rates with equal values are
    // equal whatever unit each was given.
    assertEquals(new ByteRate(2, ByteUnit.kBps), new ByteRate(2, ByteUnit.Mbps));
    assertTrue(new ByteRate(1).compareTo(new ByteRate(2)) < 0);
    // A null argument orders after any rate.
    assertTrue(new ByteRate(1).compareTo(null) < 0);
  }
}
