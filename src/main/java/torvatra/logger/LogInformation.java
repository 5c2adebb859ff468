package torvatra.logger;

/**
 * Information that is put in front of a log message, e.g. the name of the job or session that
 * writes it.
 */
public interface LogInformation
{
  /**
   * Version information
   */
  String VERSION = "$Revision: 1.0 $";

  /**
   * Get the text put in front of the log messages.
   * 
   * @return the log information text.
   */
  String getLogInformation ();
}
