package torvatra.util.systems.impl;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.logger.Logger;
import torvatra.util.KeyValueHolder;
import torvatra.util.REMap;
import torvatra.util.RegularExpressionHolder;
import torvatra.util.StringHelper;
import torvatra.util.formatter.TimeDifferenceFormatter;
import torvatra.util.systems.ISystemThreadCounter;
import torvatra.util.systems.ISystemThreadInfo;

/**
 * Basic system thread info implementation.
 *
 */
public class SystemThreadInfo implements ISystemThreadInfo, SystemThreadInfoMBean
{
  private static final Logger log = Logger.getLogger(SystemThreadInfo.class);

  /** Holds the system thread counter. */
  private SystemThreadCounter systemThreadCounter;

  /** Holds the formatter. */
  private TimeDifferenceFormatter formatter;

  /** Holds the thread bean of this JVM */
  private ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();

  /** Holds the known thread id's. */
  private Map<Long, KeyValueHolder<String, String>> threadIdMap;

  /**
   * Standard constructor.
   */
  public SystemThreadInfo()
  {
    systemThreadCounter = new SystemThreadCounter();
    formatter = new TimeDifferenceFormatter();
    // Maps a thread id to its name and its description without header; update fills and prunes it.
    threadIdMap = new ConcurrentHashMap<Long, KeyValueHolder<String, String>>();
  }

  /**
   * {@inheritDoc}
   */
  public ISystemThreadCounter getSystemThreadCounter()
  {
    return systemThreadCounter;
  }

  /**
   * {@inheritDoc}
   */
  public void dumpThreadInfo(long id)
  {
    // getThreadInfo returns null for an unknown id or a thread that is no longer alive, and then
    // nothing is logged.
    ThreadInfo threadInfo = threadBean.getThreadInfo(id);
    if (threadInfo != null)
    {
      log.info("Dump thread information:\n" + toString(threadInfo, true, false));
    }
  }

  /**
   * {@inheritDoc}
   */
  public void findDeadLocks()
  {
    // This covers monitors and ownable synchronizers, while findMonitorDeadLocks covers only
    // monitors, so update can log a monitor deadlock twice.
    long[] deadLockThreads = threadBean.findDeadlockedThreads();
    log("Dead lock", deadLockThreads);
  }

  /**
   * {@inheritDoc}
   */
  public void findMonitorDeadLocks()
  {
    long[] deadLockThreads = threadBean.findMonitorDeadlockedThreads();
    log("Monitor dead lock", deadLockThreads);
  }

  /**
   * {@inheritDoc}
   */
  public List<Long> resolveThreadId(String regexName)
  {
    List<Long> result = new ArrayList<Long>();
    try
    {
      // The pattern is built inside the try, so an invalid pattern yields an empty list and a
      // debug message.
      RegularExpressionHolder regExp = new RegularExpressionHolder(regexName);
      long[] threadIds = threadBean.getAllThreadIds();
      if (threadIds != null && threadIds.length > 0)
      {
        for (long id : threadIds)
        {
          // Integer.MAX_VALUE as the depth requests the full stack trace.
          ThreadInfo threadInfo = threadBean.getThreadInfo(id, Integer.MAX_VALUE);
          // A thread that ended since getAllThreadIds has no info and is left out.
          if (threadInfo != null && regExp.match(threadInfo.getThreadName()))
          {
            result.add(Long.valueOf(threadInfo.getThreadId()));
          }
        }
      }
    }
    catch (Exception e)
    {
      log.debug("Could not read threads: " + e.getMessage(), e);
    }
    return result;
  }
  
  /**
   * Returns the thread info for the given threadname
   * 
   * @param regexName
   * 
   * @return list of thread infos
   */
  public List<ThreadInfo> resolveThreadInfo(String regexName)
  {
    List<ThreadInfo> result = new ArrayList<ThreadInfo>();
    try
    {
      RegularExpressionHolder regExp = new RegularExpressionHolder(regexName);
      long[] threadIds = threadBean.getAllThreadIds();
      if (threadIds != null && threadIds.length > 0)
      {
        for (long id : threadIds)
        {
          // Full stack depth, so the returned infos carry complete stack traces.
          ThreadInfo threadInfo = threadBean.getThreadInfo(id, Integer.MAX_VALUE);
          // A thread that ended since getAllThreadIds has no info and is left out.
          if (threadInfo != null && regExp.match(threadInfo.getThreadName()))
          {
            result.add(threadInfo);
          }
        }
      }
    }
    catch (Exception e)
    {
      log.debug("Could not read threads: " + e.getMessage(), e);
    }
    return result;
  }

  /**
   * Log given list of threads.
   *
   * @param logMessage
   *          the log message
   * @param threadIds
   *          the thread id's
   */
  protected void log(String logMessage, long[] threadIds)
  {
    // A null or empty array, as returned when no deadlock exists, logs nothing.
    if (threadIds != null && threadIds.length > 0)
    {
      for (long id : threadIds)
      {
        // One warning per thread, with header and user and CPU times.
        log.warn(logMessage + " thread found: \n" + toString(id, true, true));
      }
    }
  }

  /**
   * Updates the thread counters, logs new and ended threads and checks for dead locks.
   *
   * @param ignoreThreadNameMap
   *          the thread names which are not logged as new or ended
   */
  public void update(REMap ignoreThreadNameMap)
  {
    try
    {
      // Failures are caught here so that the thread scan and the deadlock checks still run.
      systemThreadCounter.update(threadBean.getThreadCount(), threadBean.getDaemonThreadCount(), threadBean
          .getPeakThreadCount(), threadBean.getTotalStartedThreadCount());
    }
    catch (Exception e)
    {
      log.info("Could not update thread counter: " + e.getMessage(), e);
    }

    // check for new threads
    try
    {
      // An empty id array skips the comparison, so no thread is reported as new or ended then.
      long[] threadIds = threadBean.getAllThreadIds();
      if (threadIds != null && threadIds.length > 0)
      {
        // Starts as every known id; ids still alive are removed below, so what remains are threads
        // that ended since the last update.
        List<Long> deletedThreadIdList = new ArrayList<Long>(threadIdMap.keySet());
        List<Long> newThreadIdList = new ArrayList<Long>();
        Long idToCheck;
        for (long id : threadIds)
        {
          // Boxed to Long so that deletedThreadIdList.remove matches by value, not by index.
          idToCheck = id;
          KeyValueHolder<String, String> threadDescription = threadIdMap.get(idToCheck);
          if (threadDescription == null)
          {
            ThreadInfo threadInfo = threadBean.getThreadInfo(id, Integer.MAX_VALUE);
            // A thread that ended since getAllThreadIds has no info; it is neither new nor known.
            if (threadInfo == null)
            {
              continue;
            }
            // The name is kept so ended threads can still be filtered by name after they are gone.
            threadIdMap.put(idToCheck, new KeyValueHolder<String, String>(threadInfo.getThreadName(), toString(
                threadInfo, false, false)));
            newThreadIdList.add(idToCheck);

            // A null or empty ignore map means every new thread is logged.
            if (ignoreThreadNameMap != null && !ignoreThreadNameMap.isEmpty())
            {
              if (!ignoreThreadNameMap.contains(threadInfo.getThreadName()))
              {
                log.info("New thread: " + toString(threadInfo, true, false));
              }
            }
            else
            {
              log.info("New thread: " + toString(threadInfo, true, false));
            }
          }
          else
          {
            deletedThreadIdList.remove(idToCheck);
          }
        }

        if (!deletedThreadIdList.isEmpty())
        {
          KeyValueHolder<String, String> threadDescription;
          for (Long key : deletedThreadIdList)
          {
            // The entry is removed before the ignore check, so ignored threads are also dropped
            // from the map.
            threadDescription = threadIdMap.remove(key);
            if (ignoreThreadNameMap != null && !ignoreThreadNameMap.isEmpty())
            {
              if (ignoreThreadNameMap.contains(threadDescription.getKey()))
              {
                continue;
              }
            }
            log.info("Ended thread: \"" + threadDescription.getKey() + "\" Id=" + key + "");
          }
        }
      }
    }
    catch (Exception e)
    {
      log.info("Could not verify new threads: " + e.getMessage(), e);
    }

    // check for dead locks
    findDeadLocks();
    findMonitorDeadLocks();
  }

  /**
   * Returns the thread information for the given thread id.
   *
   * @param id
   * @param withHeader
   *          if true, the information will be headed
   * @param withTimeUsed
   *          if true, the information will contain the user/cpu times
   *
   * @return the thread information as string
   */
  protected String toString(long id, boolean withHeader, boolean withTimeUsed)
  {
    ThreadInfo threadInfo = threadBean.getThreadInfo(id, Integer.MAX_VALUE);
    return toString(threadInfo, withHeader, withTimeUsed);
  }

  /**
   * Returns the thread information for the given thread information.
   *
   * @param threadInfo
   * @param withHeader
   *          if true, the information will be headed
   * @param withTimeUsed
   *          if true, the information will contain the user/cpu times
   *
   * @return the thread information as string
   */
  protected String toString(ThreadInfo threadInfo, boolean withHeader, boolean withTimeUsed)
  {
    String result = "";
    if (threadInfo != null)
    {
      result = StringHelper.trimRight(threadInfo.toString(), '\n');
    }
    // The header is the first line of ThreadInfo.toString. With no newline, indexOf gives -1 and
    // substring(0) keeps the whole string.
    if (!withHeader)
    {
      int idx = result.indexOf('\n');
      result = result.substring(idx + 1);
    }
    if (withTimeUsed)
    {
      // Times are in nanoseconds; dividing by 1e6 gives milliseconds, e.g. 2500000 ns becomes 2.5.
      // The bean returns -1 when the thread is not alive or time measurement is disabled.
      result += "\ntime used: " + formatter.formatAsString(threadBean.getThreadUserTime(threadInfo.getThreadId()) / 1e6)
          + " / cpu: " + formatter.formatAsString(threadBean.getThreadCpuTime(threadInfo.getThreadId()) / 1e6);
    }
    return result;
  }
}
