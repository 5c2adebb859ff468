package torvatra.io;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Helpers for NIO channels.
 */
public final class ChannelUtil
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private static final ChannelUtil INSTANCE = new ChannelUtil();

  /**
   * Use {@link #getInstance()}.
   */
  private ChannelUtil()
  {
  }

  /**
   * Get the instance.
   * 
   * @return the instance.
   */
  public static ChannelUtil getInstance ()
  {
    return INSTANCE;
  }

  /**
   * Copy a channel to its end into another one. Neither channel is closed.
   * 
   * @param source
   *          the channel to read.
   * @param target
   *          the channel to write.
   * @return the number of bytes copied.
   * @throws IOException
   *           On any IO problem.
   */
  public long channelCopy (ReadableByteChannel source, WritableByteChannel target)
      throws IOException
  {
    ByteBuffer buffer = ByteBuffer.allocate(16 * 1024);
    long count = 0;
    while (source.read(buffer) != -1)
    {
      buffer.flip();
      while (buffer.hasRemaining())
      {
        count += target.write(buffer);
      }
      buffer.clear();
    }
    return count;
  }
}
