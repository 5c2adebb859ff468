package torvatra.util.systems;

import java.util.Date;

/**
 * A report of the system's state, written at each interval.
 */
public interface ISystemReport
{
  /**
   * Called once before the first report.
   * 
   * @param interval
   *          the interval of the reports in milliseconds.
   */
  void start(long interval);

  /**
   * Called once after the last report.
   */
  void end();

  /**
   * Write one report.
   * 
   * @param id
   *          the number of the report.
   * @param startTime
   *          the start of the system.
   * @param memoryInfo
   *          the memory information.
   * @param threadInfo
   *          the thread information.
   */
  void report(long id, Date startTime, ISystemMemoryInfo memoryInfo, ISystemThreadInfo threadInfo);
}
