package torvatra.resource;

/**
 * A resource cannot be read or written.
 */
public class ResourceException extends Exception
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private static final long serialVersionUID = 1L;

  /**
   * Create the exception.
   * 
   * @param message
   *          the message.
   * @param cause
   *          the cause.
   */
  public ResourceException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
