package torvatra.util.systems;

/**
 * The memory information of the system.
 */
public interface ISystemMemoryInfo
{
  /**
   * Get the heap memory usage.
   * 
   * @return the heap memory usage.
   */
  IMemoryUsage getHeapMemoryUsage();

  /**
   * Get the non-heap memory usage.
   * 
   * @return the non-heap memory usage.
   */
  IMemoryUsage getNonHeapMemoryUsage();

  /**
   * Get the number of objects pending finalization.
   * 
   * @return the number of objects.
   */
  long getObjectPendingFinalizationCount();
}
