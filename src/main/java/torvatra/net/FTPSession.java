package torvatra.net;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.resource.ResourceException;
import torvatra.resource.ResourceManager;

/**
 * Implements a FTP session.
 */
@SuppressWarnings("deprecation")
public class FTPSession
{
  /** The current connection. */
  private FTPConnection connection;
  /** The log information. */
  private LogInformation logInfo = null;

  /**
   * Gets the log information.
   * @return the log information
   */
  public LogInformation getLogInformation()
  {
    return logInfo;
  }

  /**
   * Sets the log information.
   * @param logInfo the log information
   */
  public void setLogInformation(LogInformation logInfo)
  {
    this.logInfo = logInfo;
    if (connection != null)
    {
      connection.setLogInformation(logInfo);
    }
  }

  /**
   * Open the connection and change to anonymous user.
   * @param server the server name.
   * @throws IOException by communication problems.
   */
  public void openConnection(String server) throws IOException
  {
    // Anonymous login with a fixed placeholder password.
    openConnection(server, "anonymous", "M.E@com");
  }

  /**
   * Open the connection and login.
   * @param server the server name. 
   * @param user the user name.
   * @param passwd the password.
   * @throws IOException by communication problems.
   */
  public void openConnection(String server, String user, String passwd) throws IOException
  {
    // A previous connection is closed first, and its errors are ignored so the new login still
    // proceeds.
    if (connection != null)
    {
      try
      {
        connection.close();
      }
      catch (Exception e)
      {
        // nothing todo
      }
    }

    URL serverURL = new URL(server);
    connection = new FTPConnection(serverURL);
    connection.setLogInformation(logInfo);
    // USER must precede PASS. Reply codes are not checked, so a failed login only shows in later
    // replies.
    connection.send("USER " + user);
    connection.send("PASS " + passwd);
    // Binary transfers, so that files come back byte for byte.
    connection.send("TYPE I");
    // Opens a data channel; each listing and transfer opens a new one.
    connection.openPassiveMode();
  }

  /**
   * Sets a new FTP stream.
   * @param ftpOutput the new FTP stream
   * @see FTPConnection#send(String)
   * @see FTPConnection#retrieveBinaryData(OutputStream)
   * @see FTPConnection#sendBinaryData(InputStream)
   */
  public void setFTPOutputStream(PrintStream ftpOutput)
  {
    // Needs an open connection. The stream is not carried over when openConnection() creates a new
    // one.
    checkConnection();
    connection.setFTPOutputStream(ftpOutput);
  }

  /**
   * List all files
   * @return all files
   * @throws IOException by communication problems.
   */
  public List list() throws IOException
  {
    checkConnection();
    // Like each transfer, a listing needs its own data connection.
    connection.openPassiveMode();
    connection.send("NLST");
    List<String> list = new ArrayList<String>();
    connection.readASCIIOutput(list);
    return list;
  }

  /**
   * Finds a file in current directory
   * @param filename the file name
   * @return true if file exists
   * @throws IOException by communication problems.
   */
  public boolean findFileInCurrentDirectory(String filename) throws IOException
  {
    checkConnection();

    List list = list();
    if (list == null || list.isEmpty())
    {
      return false;
    }
    return list.contains(filename);
  }

  /**
   * Prints the working directory.
   * @return the current directory
   * @throws IOException by communication problems.
   */
  public String printWorkingDirectory() throws IOException
  {
    checkConnection();
    String response = connection.send("PWD");
    // Takes the text between the first and last double quote, e.g. 257 "/pub" is current gives
    // /pub.
    int start = response.indexOf('"');
    int end = response.lastIndexOf('"');
    return response.substring(start + 1, end);
  }

  /**
   * Rename a file.
   * @param from the existing file
   * @param to the new name
   * @return the commands response
   * @throws IOException by communication problems.
   */
  public String renameFile(String from, String to) throws IOException
  {
    checkConnection();
    // RNFR's reply is dropped, and only RNTO's reply is returned.
    String response = connection.send("RNFR " + from);
    response = connection.send("RNTO " + to);
    return response;
  }

  /**
   * Change a working directory
   * @param pathname the new directory
   * @return the commands response
   * @throws IOException by communication problems.
   */
  public String changeWorkingDirectory(String pathname) throws IOException
  {
    checkConnection();
    return connection.send("CWD " + pathname);
  }

  /**
   * Make a new directory
   * @param pathname the new directory
   * @return the commands response
   * @throws IOException by communication problems.
   */
  public String makeDirectory(String pathname) throws IOException
  {
    checkConnection();
    return connection.send("MKD " + pathname);
  }

  /**
   * Determine type of operating system
   * @return the commands response
   * @throws IOException by communication problems.
   */
  public String typeOfOperatingSystem() throws IOException
  {
    checkConnection();
    return connection.send("SYST");
  }

  /**
   * Change to parent directory
   * @return the commands response
   * @throws IOException by communication problems.
   */
  public String changeToParentDirectory() throws IOException
  {
    checkConnection();
    return connection.send("CDUP");
  }

  /**
   * Downadload file from the FTP Server to the local resource.
   * @param ftpFile the ftp file
   * @param localFile the local file 
   * @return the commands response
   * @throws IOException by communication problems.
   * @throws ResourceException by resource problems
   */
  public String download(String ftpFile, String localFile) throws IOException, ResourceException
  {
    checkConnection();
    // Each transfer needs its own data connection, opened before RETR so the server has one to
    // send on.
    connection.openPassiveMode();
    String response = connection.send("RETR " + ftpFile);
    OutputStream outputStream = ResourceManager.getInstance().getOutputStream(localFile);
    BufferedOutputStream out = new BufferedOutputStream(outputStream);
    try
    {
      // The reply to RETR is replaced by the final reply after the data has arrived.
      response = connection.retrieveBinaryData(out);
    }
    finally
    {
      // The local stream is closed even if the transfer fails.
      out.close();
    }
    return response;
  }

  /**
   * Downadload file from the FTP Server.
   * @param filename the file name
   * @return the data from the file
   * @throws IOException by communication problems.
   */
  public byte[] download(String filename) throws IOException
  {
    checkConnection();
    connection.openPassiveMode();
    connection.send("RETR " + filename);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      connection.retrieveBinaryData(out);
    }
    finally
    {
      out.close();
    }
    return out.toByteArray();
  }

  /**
   * Uploads data to the FTP Server.
   * @param ftpFile the remote ftp file
   * @param data the data to be uploaded
   * @throws IOException by communication problems.
   * @return the servers response
   */
  public String upload(String ftpFile, byte[] data) throws IOException
  {
    checkConnection();
    connection.openPassiveMode();
    String response = connection.send("STOR " + ftpFile);
    InputStream inputStream = new ByteArrayInputStream(data);
    try
    {
      response = connection.sendBinaryData(inputStream);
    }
    finally
    {
      inputStream.close();
    }
    return response;
  }

  /**
   * Uploads a local to remote.
   * @param localFile the local file to be uploaded
   * @param ftpFile the remote file 
   * @return the servers response
   * @throws IOException by communication problems.
   * @throws ResourceException by resource problems
   */
  public String upload(String localFile, String ftpFile) throws IOException, ResourceException
  {
    checkConnection();
    connection.openPassiveMode();
    String response = connection.send("STOR " + ftpFile);
    InputStream inputStream = ResourceManager.getInstance().getInputStream(localFile);
    try
    {
      response = connection.sendBinaryData(inputStream);
    }
    finally
    {
      inputStream.close();
    }
    return response;
  }

  /**
   * Closes the connection.
   * @throws IOException by communication problems
   */
  public void close() throws IOException
  {
    if (connection != null)
    {
      connection.close();
    }
    // Reached only if close() did not throw; afterwards checkConnection() fails until
    // openConnection() runs again.
    connection = null;
  }

  /**
   * Checks if connection
   */
  protected void checkConnection()
  {
    if (connection == null)
    {
      throw new IllegalStateException("FTP connection is broken!");
    }
  }
}
