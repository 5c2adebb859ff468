package torvatra.logger;

import java.util.logging.Level;

/**
 * A logger that writes through java.util.logging. A message may carry a {@link LogInformation}
 * (which may be null) and is indented by the hierarchy level of the current thread.
 */
public final class Logger
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  /**
   * The hierarchy level of each thread.
   */
  private static final ThreadLocal < Integer > HIERARCHY_LEVEL = ThreadLocal.withInitial(() -> 0);

  private final java.util.logging.Logger logger;

  /**
   * Create a logger for the given class.
   * 
   * @param clazz
   *          the class.
   */
  private Logger(Class < ? > clazz)
  {
    this.logger = java.util.logging.Logger.getLogger(clazz.getName());
  }

  /**
   * Get the logger of a class.
   * 
   * @param clazz
   *          the class.
   * @return the logger.
   */
  public static Logger getLogger (Class < ? > clazz)
  {
    return new Logger(clazz);
  }

  /**
   * Tell if debug messages are written.
   * 
   * @return true if debug is enabled.
   */
  public boolean isDebugEnabled ()
  {
    return this.logger.isLoggable(Level.FINE);
  }

  /**
   * Indent the following messages of this thread one level deeper.
   */
  public void increaseHierarchyLevel ()
  {
    HIERARCHY_LEVEL.set(HIERARCHY_LEVEL.get() + 1);
  }

  /**
   * Indent the following messages of this thread one level deeper.
   * 
   * @param logInfo
   *          the log information (may be null).
   */
  public void increaseHierarchyLevel (LogInformation logInfo)
  {
    increaseHierarchyLevel();
  }

  /**
   * Indent the following messages of this thread one level less.
   */
  public void decreaseHierarchyLevel ()
  {
    HIERARCHY_LEVEL.set(Math.max(0, HIERARCHY_LEVEL.get() - 1));
  }

  /**
   * Indent the following messages of this thread one level less.
   * 
   * @param logInfo
   *          the log information (may be null).
   */
  public void decreaseHierarchyLevel (LogInformation logInfo)
  {
    decreaseHierarchyLevel();
  }

  /**
   * Log a debug message.
   * 
   * @param message
   *          the message.
   */
  public void debug (Object message)
  {
    log(Level.FINE, null, message, null);
  }

  /**
   * Log a debug message.
   * 
   * @param message
   *          the message.
   * @param t
   *          the cause.
   */
  public void debug (Object message, Throwable t)
  {
    log(Level.FINE, null, message, t);
  }

  /**
   * Log a debug message.
   * 
   * @param logInfo
   *          the log information (may be null).
   * @param message
   *          the message.
   */
  public void debug (LogInformation logInfo, Object message)
  {
    log(Level.FINE, logInfo, message, null);
  }

  /**
   * Log a debug message.
   * 
   * @param logInfo
   *          the log information (may be null).
   * @param message
   *          the message.
   * @param t
   *          the cause.
   */
  public void debug (LogInformation logInfo, Object message, Throwable t)
  {
    log(Level.FINE, logInfo, message, t);
  }

  /**
   * Log an info message.
   * 
   * @param message
   *          the message.
   */
  public void info (Object message)
  {
    log(Level.INFO, null, message, null);
  }

  /**
   * Log an info message.
   * 
   * @param message
   *          the message.
   * @param t
   *          the cause.
   */
  public void info (Object message, Throwable t)
  {
    log(Level.INFO, null, message, t);
  }

  /**
   * Log an info message.
   * 
   * @param logInfo
   *          the log information (may be null).
   * @param message
   *          the message.
   */
  public void info (LogInformation logInfo, Object message)
  {
    log(Level.INFO, logInfo, message, null);
  }

  /**
   * Log a warning.
   * 
   * @param message
   *          the message.
   */
  public void warn (Object message)
  {
    log(Level.WARNING, null, message, null);
  }

  /**
   * Log a warning.
   * 
   * @param message
   *          the message.
   * @param t
   *          the cause.
   */
  public void warn (Object message, Throwable t)
  {
    log(Level.WARNING, null, message, t);
  }

  /**
   * Log a warning.
   * 
   * @param logInfo
   *          the log information (may be null).
   * @param message
   *          the message.
   */
  public void warn (LogInformation logInfo, Object message)
  {
    log(Level.WARNING, logInfo, message, null);
  }

  /**
   * Log a warning.
   * 
   * @param logInfo
   *          the log information (may be null).
   * @param message
   *          the message.
   * @param t
   *          the cause.
   */
  public void warn (LogInformation logInfo, Object message, Throwable t)
  {
    log(Level.WARNING, logInfo, message, t);
  }

  /**
   * Log an error.
   * 
   * @param message
   *          the message.
   * @param t
   *          the cause.
   */
  public void error (Object message, Throwable t)
  {
    log(Level.SEVERE, null, message, t);
  }

  /**
   * Log an error.
   * 
   * @param logInfo
   *          the log information (may be null).
   * @param message
   *          the message.
   */
  public void error (LogInformation logInfo, Object message)
  {
    log(Level.SEVERE, logInfo, message, null);
  }

  /**
   * Log an error.
   * 
   * @param logInfo
   *          the log information (may be null).
   * @param message
   *          the message.
   * @param t
   *          the cause.
   */
  public void error (LogInformation logInfo, Object message, Throwable t)
  {
    log(Level.SEVERE, logInfo, message, t);
  }

  /**
   * Write a message: the log information and the indent of the hierarchy level come first.
   * 
   * @param level
   *          the level.
   * @param logInfo
   *          the log information (may be null, and so may its text).
   * @param message
   *          the message.
   * @param t
   *          the cause (may be null).
   */
  private void log (Level level, LogInformation logInfo, Object message, Throwable t)
  {
    if (!this.logger.isLoggable(level))
    {
      return;
    }
    StringBuilder text = new StringBuilder();
    String info = logInfo == null ? null : logInfo.getLogInformation();
    if (info != null)
    {
      text.append('[').append(info).append("] ");
    }
    text.append("  ".repeat(HIERARCHY_LEVEL.get())).append(message);
    this.logger.logp(level, this.logger.getName(), null, text.toString(), t);
  }
}
