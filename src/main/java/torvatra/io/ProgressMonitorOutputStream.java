package torvatra.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import torvatra.util.ProgressMonitor;

/**
 * An output stream that reports the bytes written to a progress monitor: each time the given
 * number of kilobytes more were written, on flush, and at the end on close.
 */
public class ProgressMonitorOutputStream extends FilterOutputStream
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private final ProgressMonitor monitor;

  private final long interval;

  private long count;

  private long reported;

  /**
   * Create the stream.
   * 
   * @param monitor
   *          the monitor (may be null: nothing is reported).
   * @param out
   *          the stream written to.
   * @param kiloBytes
   *          the kilobytes written between two reports.
   */
  public ProgressMonitorOutputStream(ProgressMonitor monitor, OutputStream out, int kiloBytes)
  {
    super(out);
    this.monitor = monitor;
    this.interval = Math.max(1, kiloBytes) * 1024L;
  }

  /**
   * @see java.io.FilterOutputStream#write(int)
   */
  @Override
  public void write (int b) throws IOException
  {
    this.out.write(b);
    written(1);
  }

  /**
   * @see java.io.FilterOutputStream#write(byte[], int, int)
   */
  @Override
  public void write (byte[] b, int off, int len) throws IOException
  {
    this.out.write(b, off, len);
    written(len);
  }

  /**
   * @see java.io.FilterOutputStream#flush()
   */
  @Override
  public void flush () throws IOException
  {
    super.flush();
    report();
  }

  /**
   * @see java.io.FilterOutputStream#close()
   */
  @Override
  public void close () throws IOException
  {
    super.close();
    if (this.monitor != null)
    {
      this.monitor.finish();
    }
  }

  /**
   * Count written bytes and report when the interval is passed.
   * 
   * @param len
   *          the number of bytes written.
   */
  private void written (int len)
  {
    this.count += len;
    if (this.count - this.reported >= this.interval)
    {
      report();
    }
  }

  /**
   * Report the bytes written so far.
   */
  private void report ()
  {
    if (this.monitor != null && this.count != this.reported)
    {
      this.monitor.progress(this.count);
    }
    this.reported = this.count;
  }
}
