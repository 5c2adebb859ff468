package torvatra.util.systems;

/**
 * The figures of a memory area, in bytes.
 */
public interface IMemoryUsage
{
  /**
   * Get the memory asked for at start.
   * 
   * @return the bytes, or -1 when undefined.
   */
  long getInit();

  /**
   * Get the memory used.
   * 
   * @return the bytes.
   */
  long getUsed();

  /**
   * Get the memory committed.
   * 
   * @return the bytes.
   */
  long getCommitted();

  /**
   * Get the maximum memory.
   * 
   * @return the bytes, or -1 when undefined.
   */
  long getMax();
}
