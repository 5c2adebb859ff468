package torvatra.util.systems.impl;

import java.util.List;

/**
 * Standard MBean interface of SystemThreadInfo by naming convention; only these two operations are
 * visible through JMX.
 */
public interface SystemThreadInfoMBean
{
  /**
   * Resolves the give threadname (with regex) to threadIds.
   *
   * @param regexName
   *          the threadname
   * @return the id's
   */
  public List<Long> resolveThreadId(String regexName);

  /**
   * Dumps the thread information for the given thread id.
   *
   * @param id
   *          the thread id
   */
  public void dumpThreadInfo(long id);
}
