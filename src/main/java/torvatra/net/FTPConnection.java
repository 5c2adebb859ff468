package torvatra.net;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.StringTokenizer;

import torvatra.io.ProgressMonitorOutputStream;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.util.ConsoleProgressMonitor;
import torvatra.util.ProgressMonitor;

/**
 * Implements a FTP connection.
 */
public class FTPConnection
{
  /** The class logger. */
  private static Logger log = Logger.getLogger(FTPConnection.class);

  /** The default buffer size. */
  private static final int DEFAULT_BLOCKSIZE = 1024;

  /** The log information. */
  private LogInformation logInfo = null;

  /** 
   * An user reference for specialized FTP-stream handling, e.g. console
   * output.
   */
  private PrintStream ftpOutput = null;

  /** Socket timeout. */
  private int socketTimeout = 0;

  /** The current block size. */
  private int blockSize = DEFAULT_BLOCKSIZE;

  /** The server URL. */
  private URL serverURL;
  /** The FTP server socket. */
  private Socket serverSocket;
  /** The data transfer socket. */
  private Socket transServer = null;

  /** Stream for FTP server communication. */
  private DataOutputStream out;
  /** Stream for FTP server communication. */
  private DataInputStream in;
  /** Reader of the server replies; one for the connection, so that no read-ahead reply is lost. */
  private BufferedReader reader;
  /** Stream for data transmission. */
  private InputStream transIs;
  /** Stream for data transmission */
  private OutputStream transOut;
  /** The current state. */
  private boolean ready;

  /**
   * Smart Constructor.
   * @param serverURL the URL of the server.
   * @throws UnknownHostException when no server can be found for the given host.
   * @throws IOException other error by communication
   */
  public FTPConnection(URL serverURL) throws UnknownHostException, IOException
  {
    super();

    int port = 21;

    this.serverURL = serverURL;
    // Port 21 is the FTP default, and any positive port in the URL overrides it.
    if ((this.serverURL.getPort() > 0) && (this.serverURL.getPort() != 21))
    {
      port = this.serverURL.getPort();
    }
    // Open connection
    if (log.isDebugEnabled()) log.debug(logInfo, "Connect to " + serverURL);
    ProxyInfo proxy = ProxyManager.getProxy(serverURL);
    if (proxy != null)
    {
      if (log.isDebugEnabled()) log.debug(logInfo, "Connect over proxy: " + proxy.getHost() + ":" + proxy.getPort());
      serverSocket = createNewSocket(proxy);
    }
    else
    {
      serverSocket = createNewSocket(serverURL.getHost(), port);
    }

    try
    {
      in = new DataInputStream(serverSocket.getInputStream());
      reader = new BufferedReader(new InputStreamReader(in));
      out = new DataOutputStream(serverSocket.getOutputStream());
      // The server greets on connect; this reply must be consumed before the first command so that
      // later replies line up with their commands.
      getResponse();
    }
    catch (IOException e)
    {
      serverSocket.close();
      throw e;
    }
    // Only from here on do send(), openPassiveMode() and readASCIIOutput() accept calls, until
    // close() resets this flag.
    ready = true;
  }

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
  }

  /**
   * Gets the socket timeout in ms.
   * @return the socket timeout in ms.
   */
  public int getSocketTimeout()
  {
    return socketTimeout;
  }

  /**
   * Sets the socket timeout in ms.
   * @param socketTimeout the socket timeout in ms.
   */
  public void setSocketTimeout(int socketTimeout)
  {
    this.socketTimeout = socketTimeout;
  }

  /**
   * Gets the server URL.
   * @return the server URL
   */
  public URL getServerURL()
  {
    return this.serverURL;
  }

  /**
   * Opens the passive mode.
   * @throws IllegalStatException in case of problems.
   * @throws IOException by IO problems.
   */
  public void openPassiveMode() throws IOException
  {
    if (!ready)
    {
      throw new IllegalStateException("FTP connection is not ready!");
    }

    // Switch to passive mode; send() returns the 227 reply with the IP and port
    String response = send("PASV");

    // Parse IP and port
    if ((response == null) || (response.length() < 1))
    {
      throw new IllegalStateException("FTP connection is not ready!");
    }
    // The reply carries six comma-separated numbers inside its last parentheses: four host
    // numbers, then the high and low byte of the port.
    int parenStart = response.lastIndexOf('(');
    int parenEnd = response.lastIndexOf(')');
    if ((parenStart < 0) || (parenEnd < parenStart))
    {
      throw new IllegalStateException("Passive mode failed: " + response);
    }
    String pasv = response.substring(parenStart + 1, parenEnd);
    StringTokenizer st = new StringTokenizer(pasv, ",");
    int[] ips = new int[8];
    int i = 0;
    while (st.hasMoreTokens())
    {
      ips[i] = Integer.valueOf(st.nextToken());
      i++;
    }
    // Port is high * 256 + low, e.g. 19,136 gives 4864 + 136 = 5000.
    int dataPort = (ips[4] << 8) + ips[5];

    // Create the data socket
    if (transServer != null)
    {
      // Each call replaces the data socket and closes the previous one first.
      transServer.close();
    }
    transServer = new Socket(serverURL.getHost(), dataPort);

    transIs = transServer.getInputStream();
    transOut = transServer.getOutputStream();
  }

  /**
   * Sends a FTP command and reads the response.
   * @param command the FTP command
   * @return the FTP server response
   * @throws IOException by communication problems
   */
  public String send(String command) throws IOException
  {
    if (!ready)
    {
      throw new IllegalStateException("FTP connection is not ready!");
    }
    if (command != null)
    {
      logConsole("->: " + command);
    }
    out.writeBytes(command + "\n");
    return getResponse();
  }
  
  /**
   * Read the data from server connection.
   * @param list where all output lines be added to.
   * @return the FTP server response.
   * @throws IOException by communication problems.
   */
  public String readASCIIOutput(List<String> list) throws IOException
  {
    if (!ready)
    {
      throw new IllegalStateException("FTP connection is not ready!");
    }
    // Reads the data socket until the server closes it, then reads the closing reply on the
    // control connection.
    DataInputStream input = new DataInputStream(transIs);
    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
    String response;
    while ((response = reader.readLine()) != null)
    {
      list.add(response);
    }
    response = getResponse();
    logConsole(response);

    return response;
  }

  /**
   * Retrieve file into output stream. The stream will not be closed after this call.
   * @param output the output stream
   * @return the FTP server response
   * @throws IOException by communication problems
   */
  public String retrieveBinaryData(OutputStream output) throws IOException
  {
    // The monitor is null when no FTP output stream is set.
    BufferedOutputStream outputStream = new BufferedOutputStream(new ProgressMonitorOutputStream(getProgressMonitor(), output, 2));
    byte[] buffer = new byte[blockSize];
    int len;

    // Copies until end of stream, then flushes but never closes the caller's stream.
    while ((len = transIs.read(buffer, 0, blockSize)) > 0)
    {
      outputStream.write(buffer, 0, len);
    }
    outputStream.flush();

    return getResponse();
  }

  /**
   * Uploads the stream to the FTP target file.
   * @param input where the data be be taken from.
   * @return the FTP server response.
   * @throws IOException by communication problems
   */
  public String sendBinaryData(InputStream input) throws IOException
  {
    DataOutputStream dos = new DataOutputStream(new ProgressMonitorOutputStream(getProgressMonitor(), transOut, 2));
    byte[] buffer = new byte[blockSize];
    int len;

    // Copies until the input is exhausted; the input is not closed here.
    while ((len = input.read(buffer, 0, blockSize)) > 0)
    {
      dos.write(buffer, 0, len);
    }
    // Closing the data connection ends the upload: only then does the server answer.
    dos.close();

    return getResponse();
  }

  /**
   * Closes the FTP connection.
   * @throws IOException by communication problems
   */
  public void close() throws IOException
  {
    // The flag is cleared first, so commands stay blocked even if closing a socket throws.
    ready = false;
    if (serverSocket != null)
    {
      serverSocket.close();
      serverSocket = null;
    }
    if (transServer != null)
    {
      transServer.close();
      transServer = null;
    }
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
    this.ftpOutput = ftpOutput;
  }

  /**
   * Gets the FTP server response.
   * @return the server response.
   * @throws IOException by communication problems
   */
  protected String getResponse() throws IOException
  {
    String response = "";
    String newLine = null;
  
    // Read until the final reply line: three digits followed by a space
    do
    {
      // Lines of a multi-line reply are concatenated without separators. A null line means the
      // connection closed and ends the loop with what was read so far.
      newLine = reader.readLine();
      if (newLine != null)
      {
        response += newLine;
        logConsole("<-: " + newLine);
      }
      else
      {
        logConsole("<-: <no message>");
      }
    }
    while (newLine != null && (newLine.length() < 4 || !Character.isDigit(newLine.charAt(0)) || !Character.isDigit(newLine.charAt(1)) || !Character.isDigit(newLine.charAt(2)) || (newLine.charAt(3) != ' ')));

    // Empty if the connection closed before any line arrived.
    return response;
  }

  /**
   * Logs a console message.
   * @param msg the new message
   */
  protected void logConsole(String msg)
  {
    if (log.isDebugEnabled()) log.debug(logInfo, "" + msg);

    if (ftpOutput != null)
    {
      ftpOutput.println(msg);
    }
  }

  /**
   * Gets a possible progress monitor.
   * @return a possible progress monitor
   */
  protected ProgressMonitor getProgressMonitor()
  {
    ProgressMonitor progressMonitor = null;

    if (ftpOutput != null)
    {
      // Progress is only reported when console output is set, printing dots to that stream.
      progressMonitor = new ConsoleProgressMonitor(null, null, -1, 5, ftpOutput, '.');
    }
    return progressMonitor;
  }
  
  /** 
   * Creates a new socket.
   * @param proxyInfo the proxy information
   * @return the new socket
   * @throws IOException in case of problems
   */
  protected Socket createNewSocket(ProxyInfo proxyInfo) throws IOException
  {
    Socket socket = new Socket(proxyInfo.getProxy());
    // the proxy opens the connection to the FTP server
    socket.connect(new InetSocketAddress(serverURL.getHost(), serverURL.getPort() > 0 ? serverURL.getPort() : 21));
    int timeout = getSocketTimeout();
    // A timeout of 0 or less keeps the blocking default.
    if (timeout > 0)
    {
      socket.setSoTimeout(timeout);
    }
    return socket;
  }
  
  /** 
   * Creates a new socket.
   * @param hostName the host name
   * @param port the port
   * @return the new socket
   * @throws IOException in case of problems
   */
  protected Socket createNewSocket(String hostName, int port) throws IOException
  {
    int thePort = 21;
    // A negative port, as a URL without a port reports, falls back to 21.
    if (port >= 0)
    {
      thePort = port;
    }
    Socket socket = new Socket(hostName, thePort);
    int timeout = getSocketTimeout();
    if (timeout > 0)
    {
      socket.setSoTimeout(timeout);
    }
    return socket;
  }
}
