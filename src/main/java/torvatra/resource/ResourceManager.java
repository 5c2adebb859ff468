package torvatra.resource;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens resources, given by their file path, for reading and writing.
 */
public final class ResourceManager
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.0 $";

  private static final ResourceManager INSTANCE = new ResourceManager();

  /**
   * Use {@link #getInstance()}.
   */
  private ResourceManager()
  {
  }

  /**
   * Get the instance.
   * 
   * @return the instance.
   */
  public static ResourceManager getInstance ()
  {
    return INSTANCE;
  }

  /**
   * Open a resource for reading.
   * 
   * @param name
   *          the file path.
   * @return the stream.
   * @throws ResourceException
   *           if it cannot be opened.
   */
  public InputStream getInputStream (String name) throws ResourceException
  {
    try
    {
      return new FileInputStream(name);
    }
    catch (IOException e)
    {
      throw new ResourceException("Cannot read resource " + name, e);
    }
  }

  /**
   * Open a resource for writing; an existing one is replaced.
   * 
   * @param name
   *          the file path.
   * @return the stream.
   * @throws ResourceException
   *           if it cannot be opened.
   */
  public OutputStream getOutputStream (String name) throws ResourceException
  {
    try
    {
      return new FileOutputStream(name);
    }
    catch (IOException e)
    {
      throw new ResourceException("Cannot write resource " + name, e);
    }
  }
}
