package torvatra.util.systems;

/**
 * The thread counters of the system.
 */
public interface ISystemThreadCounter
{
  /**
   * Get the number of live threads.
   * 
   * @return the number of threads.
   */
  long getTotalThreadCount();

  /**
   * Get the number of threads started since the start of the system.
   * 
   * @return the number of threads.
   */
  long getTotalStartedThreadCount();

  /**
   * Get the number of live daemon threads.
   * 
   * @return the number of threads.
   */
  long getDaemonThreadCount();

  /**
   * Get the peak number of live threads.
   * 
   * @return the number of threads.
   */
  long getPeakThreadCount();
}
