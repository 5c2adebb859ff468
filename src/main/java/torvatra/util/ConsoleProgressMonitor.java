package torvatra.util;

import java.io.PrintStream;

/**
 * Prints progress to a stream: a mark for each step reached, a step being a percentage of the
 * maximum or, with an unknown maximum (-1), a number of kilobytes.
 */
public class ConsoleProgressMonitor implements ProgressMonitor
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private final String title;

  private final String finishText;

  private final long max;

  private final int step;

  private final PrintStream out;

  private final char mark;

  private long marks;

  private boolean started;

  /**
   * Create a monitor.
   * 
   * @param title
   *          printed before the first mark (may be null).
   * @param finishText
   *          printed at the end (may be null).
   * @param max
   *          the maximum value, or -1 when unknown.
   * @param step
   *          the percentage of the maximum for each mark, or with an unknown maximum the
   *          kilobytes for each mark.
   * @param out
   *          the stream to print to.
   * @param mark
   *          the mark.
   */
  public ConsoleProgressMonitor(String title, String finishText, long max, int step, PrintStream out,
      char mark)
  {
    this.title = title;
    this.finishText = finishText;
    this.max = max;
    this.step = Math.max(1, step);
    this.out = out;
    this.mark = mark;
  }

  /**
   * @see torvatra.util.ProgressMonitor#progress(long)
   */
  @Override
  public void progress (long value)
  {
    if (!this.started && this.title != null)
    {
      this.out.print(this.title);
    }
    this.started = true;
    long due = this.max > 0 ? value * 100 / this.max / this.step : value / 1024 / this.step;
    for (; this.marks < due; this.marks++)
    {
      this.out.print(this.mark);
    }
    this.out.flush();
  }

  /**
   * @see torvatra.util.ProgressMonitor#finish()
   */
  @Override
  public void finish ()
  {
    this.out.println(this.finishText != null ? this.finishText : "");
  }
}
