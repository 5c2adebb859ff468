/*
 * Writes one multi-line info log entry per report call, covering JVM uptime, heap and non-heap
 * memory figures and thread counters read from the memory and thread info objects passed in. The
 * start timestamp is formatted once, on the first call that supplies a start time, and reused on
 * later calls. Start and end only write debug lines. Byte values go through MemoryUtil pretty
 * printing, and uptime through TimeDifferenceFormatter.
 */
package torvatra.util.systems.impl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import torvatra.logger.Logger;
import torvatra.util.formatter.TimeDifferenceFormatter;
import torvatra.util.memory.MemoryUtil;
import torvatra.util.systems.IMemoryUsage;
import torvatra.util.systems.ISystemMemoryInfo;
import torvatra.util.systems.ISystemThreadCounter;
import torvatra.util.systems.ISystemThreadInfo;

public class LogSystemReport extends AbstractSystemReport
{
  private static final Logger        log                     = Logger.getLogger(LogSystemReport.class);

  private static final String        DEFAULT_TIMESTAMP_FORMAT = "dd.MM.yyyy HH:mm:ss.SSS";

  private static String              VALUE_SEPARATOR         = "|";

  /**
   * Pattern gives day, month and four-digit year, then 24-hour time with milliseconds.
   */
  private SimpleDateFormat           formatter               = new SimpleDateFormat(DEFAULT_TIMESTAMP_FORMAT);

  private TimeDifferenceFormatter    differenceFormatter     = new TimeDifferenceFormatter();

  /**
   * Stays null until a report with a non-null start time arrives, so earlier entries print the
   * start as "null".
   */
  private String                     startTimestamp          = null;

  @Override
  public void start(long interval)
  {
    log.debug("Start with interval " + interval);
  }

  @Override
  public void end()
  {
    log.debug("End");
  }

  @Override
  public void report(long id, Date startTime, ISystemMemoryInfo memoryInfo, ISystemThreadInfo threadInfo)
  {
    // Only the first non-null start time is kept; later calls with a different start time leave
    // the printed start unchanged but still drive the uptime.
    if (startTimestamp == null && startTime != null)
    {
      startTimestamp = formatter.format(startTime);
    }

    // memoryInfo and threadInfo are dereferenced without checks, so both must be non-null.
    IMemoryUsage heapMemoryUsage = memoryInfo.getHeapMemoryUsage();
    IMemoryUsage nonHeapMemoryUsage = memoryInfo.getNonHeapMemoryUsage();
    ISystemThreadCounter threadCounter = threadInfo.getSystemThreadCounter();

    String finalizingObjects = "";
    long numberOfFinalizingObjects = memoryInfo.getObjectPendingFinalizationCount();
    // The suffix appears only when objects are waiting for finalization; a count of 3 gives "
    // (finalizing 3 objects)", and zero adds nothing.
    if (numberOfFinalizingObjects > 0)
    {
      finalizingObjects = " (finalizing " + numberOfFinalizingObjects + " objects)";
    }

    // startTime is read again for the uptime; without one the uptime is unknown. Each bracket lists
    // init, committed, used and max in that order, matching the legend at the end of the line.
    log.info("System: start " + startTimestamp + ", uptime: "
        + (startTime == null ? "unknown"
            : differenceFormatter.formatAsString(Calendar.getInstance().getTime().getTime() - startTime.getTime()))
        + "\nMemory: heap [" + MemoryUtil.getInstance().prettyPrintBytes(heapMemoryUsage.getInit()) + VALUE_SEPARATOR
        + MemoryUtil.getInstance().prettyPrintBytes(heapMemoryUsage.getCommitted()) + VALUE_SEPARATOR
        + MemoryUtil.getInstance().prettyPrintBytes(heapMemoryUsage.getUsed()) + VALUE_SEPARATOR
        + MemoryUtil.getInstance().prettyPrintBytes(heapMemoryUsage.getMax()) + "], non heap ["
        + MemoryUtil.getInstance().prettyPrintBytes(nonHeapMemoryUsage.getInit()) + VALUE_SEPARATOR
        + MemoryUtil.getInstance().prettyPrintBytes(nonHeapMemoryUsage.getCommitted()) + VALUE_SEPARATOR
        + MemoryUtil.getInstance().prettyPrintBytes(nonHeapMemoryUsage.getUsed()) + VALUE_SEPARATOR
        + MemoryUtil.getInstance().prettyPrintBytes(nonHeapMemoryUsage.getMax()) + "]" + finalizingObjects
        + " - [init" + VALUE_SEPARATOR + "commited" + VALUE_SEPARATOR + "used" + VALUE_SEPARATOR + "max]"
        + "\nThread: [" + threadCounter.getTotalThreadCount() + VALUE_SEPARATOR + threadCounter.getDaemonThreadCount()
        + VALUE_SEPARATOR + threadCounter.getPeakThreadCount() + VALUE_SEPARATOR
        + threadCounter.getTotalStartedThreadCount() + "] - [count/daemon/peak/total started]");
  }
}
