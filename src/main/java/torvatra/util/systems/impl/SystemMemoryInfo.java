package torvatra.util.systems.impl;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;

import torvatra.util.systems.IMemoryUsage;
import torvatra.util.systems.ISystemMemoryInfo;

/**
 * Basic memory info implementation.
 *
 */
public class SystemMemoryInfo implements ISystemMemoryInfo
{
  /** The memory bean. */
  private MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();

  /** The heap memory usage. */
  private IMemoryUsage heapMemoryUsage = new MemoryUsage(memoryBean, true);

  /** The non heap memory usage. */
  private IMemoryUsage nonHeapMemoryUsage = new MemoryUsage(memoryBean, false);

  /**
   * {@inheritDoc}
   */
  public IMemoryUsage getHeapMemoryUsage()
  {
    // Returns the same live view on every call; its values are read from the bean when its getters
    // are called.
    return heapMemoryUsage;
  }

  /**
   * {@inheritDoc}
   */
  public IMemoryUsage getNonHeapMemoryUsage()
  {
    return nonHeapMemoryUsage;
  }

  /**
   * {@inheritDoc}
   */
  public long getObjectPendingFinalizationCount()
  {
    // Read directly from the bean on each call.
    return memoryBean.getObjectPendingFinalizationCount();
  }
}
