package torvatra.util.systems.impl;

import java.lang.management.MemoryMXBean;

import torvatra.util.systems.IMemoryUsage;

/**
 * Basic memory usage implementation.
 *
 */
public class MemoryUsage implements IMemoryUsage
{
  /** Indicates if heap. */
  private boolean heap = true;

  /** The memory bean. */
  private MemoryMXBean memoryBean;

  /**
   * Constructor.
   *
   * @param memoryBean
   *          the memory bean
   * @param heap
   *          true for heap, false for non heap
   */
  public MemoryUsage(MemoryMXBean memoryBean, boolean heap)
  {
    // heap selects which pool every getter reads, and only the constructor sets it.
    this.heap = heap;
    this.memoryBean = memoryBean;
  }

  /**
   * {@inheritDoc}
   */
  public long getInit()
  {
    // Each getter asks the bean for a fresh snapshot, so init, used, committed and max can come
    // from different moments.
    if (heap)
    {
      return memoryBean.getHeapMemoryUsage().getInit();
    }
    return memoryBean.getNonHeapMemoryUsage().getInit();
  }

  /**
   * {@inheritDoc}
   */
  public long getUsed()
  {
    if (heap)
    {
      return memoryBean.getHeapMemoryUsage().getUsed();
    }
    return memoryBean.getNonHeapMemoryUsage().getUsed();
  }

  /**
   * {@inheritDoc}
   */
  public long getCommitted()
  {
    if (heap)
    {
      return memoryBean.getHeapMemoryUsage().getCommitted();
    }
    return memoryBean.getNonHeapMemoryUsage().getCommitted();
  }

  /**
   * {@inheritDoc}
   */
  public long getMax()
  {
    if (heap)
    {
      return memoryBean.getHeapMemoryUsage().getMax();
    }
    return memoryBean.getNonHeapMemoryUsage().getMax();
  }
}
