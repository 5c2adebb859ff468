package torvatra.util;

/**
 * Reads the stack trace of the calling thread.
 */
public final class StackTrace
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  /**
   * Static helpers only.
   */
  private StackTrace()
  {
  }

  /**
   * Get all frames of the caller's stack, the outermost first: the last frame is the method that
   * called this one.
   * 
   * @return the frames.
   */
  public static StackTraceElement[] getTraceElements ()
  {
    return getTraceElements(Integer.MAX_VALUE);
  }

  /**
   * Get the innermost frames of the caller's stack, the outermost first: the last frame is the
   * method that called this one.
   * 
   * @param depth
   *          the number of frames at most.
   * @return the frames.
   */
  public static StackTraceElement[] getTraceElements (int depth)
  {
    java.lang.StackTraceElement[] trace = new Throwable().getStackTrace();
    int start = 0;
    while (start < trace.length && trace[start].getClassName().equals(StackTrace.class.getName()))
    {
      start++;
    }
    int count = Math.min(depth, trace.length - start);
    StackTraceElement[] result = new StackTraceElement[count];
    for (int i = 0; i < count; i++)
    {
      result[count - 1 - i] = new StackTraceElement(trace[start + i]);
    }
    return result;
  }
}
