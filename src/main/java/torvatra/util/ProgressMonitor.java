package torvatra.util;

/**
 * Follows the progress of a long task, e.g. a transfer.
 */
public interface ProgressMonitor
{
  /**
   * Version information
   */
  String VERSION = "$Revision: 1.0 $";

  /**
   * Report the progress.
   * 
   * @param value
   *          the value reached so far (e.g. the bytes transferred).
   */
  void progress (long value);

  /**
   * Report the end of the task.
   */
  void finish ();
}
