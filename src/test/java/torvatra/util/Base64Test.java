/*
 * Checks the string, byte array and ByteArray forms of the deprecated Base64 helper, encoding each
 * and decoding it back to the input; the annotation silences the deprecation warnings.
 */
package torvatra.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class Base64Test
{
  @Test
  void encodesAndDecodesAllForms ()
  {
    Base64 base64 = Base64.getInstance();
    assertEquals("aGVsbG8=", base64.encode("hello"));
    assertEquals("hello", base64.decode("aGVsbG8="));
    byte[] bytes = {(byte) 0xff, 0, 1, 2, 3};
    byte[] encoded = base64.encode(bytes);
    assertEquals("/wABAgM=", new String(encoded, StandardCharsets.US_ASCII));
    assertArrayEquals(bytes, base64.decode(encoded));
    ByteArray array = base64.encode(new ByteArray(bytes));
    assertArrayEquals(encoded, array.toBytes());
    assertArrayEquals(bytes, base64.decode(array).toBytes());
    // Five input bytes fill two 3-byte groups, giving 8 characters with one padding sign, as the
    // encoded result above shows.
    assertEquals(8, base64.encodeSize(5));
  }
}
