package torvatra.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Test helper: collects what the Logger of a class writes, debug included, while it is open.
 */
public class LogRecords extends Handler implements AutoCloseable
{
  private final java.util.logging.Logger logger;

  private final Level oldLevel;

  /** The records written so far. */
  public final List < LogRecord > records = new CopyOnWriteArrayList <>();

  /**
   * Start collecting.
   * 
   * @param clazz
   *          the class whose Logger is watched.
   */
  public LogRecords(Class < ? > clazz)
  {
    this.logger = java.util.logging.Logger.getLogger(clazz.getName());
    this.oldLevel = this.logger.getLevel();
    this.logger.setLevel(Level.ALL);
    this.logger.addHandler(this);
  }

  /**
   * Get the messages that contain a text.
   * 
   * @param text
   *          the text.
   * @return the messages.
   */
  public List < String > containing (String text)
  {
    return this.records.stream().map(LogRecord::getMessage).filter(m -> m.contains(text)).toList();
  }

  @Override
  public void publish (LogRecord record)
  {
    this.records.add(record);
  }

  @Override
  public void flush ()
  {
  }

  @Override
  public void close ()
  {
    this.logger.removeHandler(this);
    this.logger.setLevel(this.oldLevel);
  }
}
