package torvatra.util.systems;

import java.util.List;

/**
 * The thread information of the system.
 */
public interface ISystemThreadInfo
{
  /**
   * Version information
   */
  String VERSION = "$Revision: 1.0 $";

  /**
   * Get the thread counters.
   * 
   * @return the thread counters.
   */
  ISystemThreadCounter getSystemThreadCounter ();

  /**
   * Log the information of a thread.
   * 
   * @param id
   *          the thread id.
   */
  void dumpThreadInfo (long id);

  /**
   * Log each thread of a deadlock on monitors or ownable synchronizers.
   */
  void findDeadLocks ();

  /**
   * Log each thread of a deadlock on monitors.
   */
  void findMonitorDeadLocks ();

  /**
   * Find the ids of the threads whose name matches a regular expression.
   * 
   * @param regexName
   *          the regular expression.
   * @return the thread ids, empty for an invalid expression.
   */
  List < Long > resolveThreadId (String regexName);
}
