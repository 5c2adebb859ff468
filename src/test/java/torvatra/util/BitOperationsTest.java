/*
 * Tests BitOperations on a 64-bit value by reading, setting and converting its bits, and by
 * building it from a BitSet, from bytes and from a ByteArray.
 */
package torvatra.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.BitSet;

import org.junit.jupiter.api.Test;

class BitOperationsTest
{
  @Test
  void readsAndConvertsTheBitsOfFive ()
  {
    BitOperations bits = new BitOperations(5);
    // Bits are numbered from 1 at the least significant end: 5 is binary 101, so bit 1 is set and
    // bit 2 is clear.
    assertTrue(bits.get(1));
    assertFalse(bits.get(2));
    // The boolean array only reaches the highest set bit, giving three entries for 5.
    assertArrayEquals(new boolean[] {true, false, true}, bits.toBooleanArray());
    assertEquals(BitSet.valueOf(new long[] {5}), bits.toBitSet());
    // The byte array holds eight bytes, most significant first.
    assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 5}, bits.toByteArray());
    assertEquals("101", bits.toBinaryString());
  }

  @Test
  void bitSetsAndBytesRoundTripThroughTheConstructors ()
  {
    BitSet set = new BitSet();
    set.set(0);
    set.set(9);
    set.set(63);
    assertEquals(set, new BitOperations(set).toBitSet());
    // With the top bit set the value is negative as a long, which checks that a full 64-bit value
    // round-trips.
    byte[] bytes = ByteArray.toBytes(0x8000_0000_0000_0201L);
    assertEquals(0x8000_0000_0000_0201L, new BitOperations(bytes).value());
    // A two-byte ByteArray is read as a big-endian number, so 2 then 1 gives 0x0201.
    assertEquals(0x0201L, new BitOperations(new ByteArray(new byte[] {2, 1})).value());
  }

  @Test
  void setThenGetAgree ()
  {
    BitOperations bits = new BitOperations(0);
    bits.set(1, true);
    assertTrue(bits.get(1));
    bits.set(3, true);
    // Setting bit 3 on top of bit 1 gives 1 + 4 = 5, and clearing bit 1 then leaves 4.
    assertEquals(5, bits.value());
    bits.set(1, false);
    assertEquals(4, bits.value());
  }

  @Test
  void indexPastTheBitLengthIsRejected ()
  {
    // Both the pair 4, 5 and a negative index are rejected.
    assertThrows(IllegalArgumentException.class, () -> BitOperations.checkBit(4, 5));
    assertThrows(IllegalArgumentException.class, () -> new BitOperations(5).get(-1));
  }

  @Test
  void equalValuesAreEqual ()
  {
    assertEquals(new BitOperations(5), new BitOperations(5));
    assertEquals(new BitOperations(5).hashCode(), new BitOperations(5).hashCode());
    assertNotEquals(new BitOperations(5), new BitOperations(4));
  }
}
