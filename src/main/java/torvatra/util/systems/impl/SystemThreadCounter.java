package torvatra.util.systems.impl;

import torvatra.util.systems.ISystemThreadCounter;

/**
 * Basic system thread counter implementation.
 *
 */
public class SystemThreadCounter implements ISystemThreadCounter
{
  /** Holds the thread count. */
  private long threadCount = 0;
  
  /** Holds the daemon thread count. */
  private long daemonThreadCount = 0;
  
  /** Holds the peak thread count. */
  private long peakThreadCount = 0;

  /** Holds the total started thread count. */
  private long totalStartedThreadCount = 0;

  /**
   * {@inheritDoc}
   */
  public long getTotalThreadCount()
  {
    return threadCount;
  }

  /**
   * {@inheritDoc}
   */
  public long getTotalStartedThreadCount()
  {
    return totalStartedThreadCount;
  }

  /**
   * {@inheritDoc}
   */
  public long getDaemonThreadCount()
  {
    return daemonThreadCount;
  }

  /**
   * {@inheritDoc}
   */
  public long getPeakThreadCount()
  {
    return peakThreadCount;
  }

  /**
   * Updates the thread counters.
   *
   * @param count
   *          the thread count
   * @param daemonCount
   *          the daemon count
   * @param peakCount
   *          the peak count
   * @param totalStartedCount
   *          the total started count
   */
  void update(long count, long daemonCount, long peakCount, long totalStartedCount)
  {
    // Nothing else writes these fields, so the getters return the values of the last update, or 0
    // before the first. Package-private, so only classes in this package can set them.
    this.threadCount = count;
    this.daemonThreadCount = daemonCount;
    this.peakThreadCount = peakCount;
    this.totalStartedThreadCount = totalStartedCount;
  }
}
