/*
 * An always-empty input stream: nothing is available and every read signals end of stream.
 */
package torvatra.net;

import java.io.InputStream;

/**
 * A InputStream for non-available data.
 */
public class EmptyInputStream extends InputStream
{
  public static final String VERSION = "$Revision: 1.0 $";
  
  public int available() { return 0; }
  
  /**
   * Returning -1 ends a caller's read loop at once.
   */
  public int read() { return -1; }
}
