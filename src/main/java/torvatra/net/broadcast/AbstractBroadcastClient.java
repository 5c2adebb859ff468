package torvatra.net.broadcast;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.concurrent.atomic.AtomicLong;

import torvatra.security.crypto.CryptDataUtil;
import torvatra.util.ByteArray;
import torvatra.util.JavaInformation;
import torvatra.util.encoding.Base64;
import torvatra.util.memory.MemoryUtil;
import torvatra.util.statistic.StatisticCounter;

/**
 * Internal used base class to send broadcast messages.
 * 
 *
 */
public abstract class AbstractBroadcastClient extends AbstractBroadcastCommunication implements Serializable
{
  private static final long serialVersionUID = 7651373158497596043L;
  private final static int DEFAULT_SEND_TIMEOUT = 2000;
  private PublicKey cryptionPublicKey = null;
  private PrivateKey signaturePrivateKey = null;
  private AtomicLong messageCounter = new AtomicLong(0);
  private int sendTimeout = DEFAULT_SEND_TIMEOUT;
  private StatisticCounter sendStatistic = new StatisticCounter();
  private MulticastSocket socket = null;

  /**
   * Create a client for the given multicast address and port.
   * 
   * @param broadcastAddress - the multicast address.
   * @param broadcastPort - the multicast port
   */
  public AbstractBroadcastClient(InetAddress broadcastAddress, int broadcastPort)
  {
    super(broadcastAddress, broadcastPort);
  }

  /**
   * Get the public key used for message encryption. If null then the messages are only Base64 encoded.
   * 
   * @return the public key or null to use only base64 encoding.
   */
  public PublicKey getCryptionPublicKey()
  {
    return cryptionPublicKey;
  }

  /**
   * Set the public key used for message encryption. If null then the messages are only Base64 encoded.
   * 
   * @param cryptionPublicKey - the public key or null to use only base64 encoding.
   */
  public void setCryptionPublicKey(PublicKey cryptionPublicKey)
  {
    this.cryptionPublicKey = cryptionPublicKey;
  }

  /**
   * Get the private key used for message signing.
   * 
   * @return the private key or null if no signing is needed.
   */
  protected PrivateKey getSignaturePrivateKey()
  {
    return signaturePrivateKey;
  }

  /**
   * Set the private key used for message signing.
   * 
   * @param signaturePrivateKey - the private key or null if no signing is needed.
   */
  public void setSignaturePrivateKey(PrivateKey signaturePrivateKey)
  {
    this.signaturePrivateKey = signaturePrivateKey;
  }

  /**
   * Get the next unique message counter.
   * 
   * @return the message id.
   */
  protected long getMessageCounter()
  {
    // Atomic increment keeps ids unique across threads. The first id is 1.
    return messageCounter.incrementAndGet();
  }

  /**
   * Get the send timeout for this class.
   * 
   * @return the timeout in millis (default = 2000 millis)
   */
  public int getSendTimeout()
  {
    return sendTimeout;
  }

  /**
   * Set the send timeout for this class.
   * 
   * @param timeout - the timeout in millis (default = 2000 millis)
   */
  public void setSendTimeout(int timeout)
  {
    sendTimeout = timeout;

    // A socket exists only between getMulticastSocket and the close in send, so usually only the
    // field changes here. If applying the timeout fails, the value is still stored and used for
    // the next socket.
    if (socket != null)
    {
      try
      {
        socket.setSoTimeout(timeout);
      }
      catch (SocketException e)
      {
        // can not be handled as a exception.
      }
    }
  }

  /**
   * Set the max buffer size for this class.
   * 
   * @param maxBufferSize - the max buffer size in byte
   */
  @Override
  public void setMaxBufferSize(int maxBufferSize)
  {
    // The parent rejects values above 65536 before the live socket is touched.
    super.setMaxBufferSize(maxBufferSize);

    if (socket != null)
    {
      try
      {
        socket.setSendBufferSize(maxBufferSize);
      }
      catch (SocketException e)
      {
        // can not be handled as a exception.
      }
    }
  }

  /**
   * Get the send statistic
   * 
   * @return the send statistic
   */
  public StatisticCounter getSendStatistic()
  {
    return sendStatistic;
  }

  /**
   * Send a message via a broadcast package. 
   * 
   * @param environmentContext - the envornment context
   * @param applicationContext - the application context
   * @param messageId - the message id
   * @param message - the message
   * @throws IOException if the broadcast could not be send
   */
  public void send(String environmentContext, String applicationContext, String messageId, String message) throws IOException
  {
    getLogger().info("Send message...");
    getLogger().increaseHierarchyLevel();

    // The socket is fetched before the message is built, so it exists on both branches. On the
    // duplicate branch nothing closes it, and it stays cached in the socket field for the next
    // send.
    MulticastSocket currentSocket = getMulticastSocket(getBroadcastAddress());

    boolean isCrypted = true;
    // cryptMessage returns null when no public key is set or encryption fails. Without a key the
    // message falls back to plain Base64 and the flag marks it as not encrypted; with a key that
    // failed, the message is not sent at all.
    String msg = cryptMessage(message);

    if (msg == null)
    {
      if (getCryptionPublicKey() != null)
      {
        getLogger().decreaseHierarchyLevel();
        throw new IOException("Could not crypt the message, it is not sent!");
      }
      msg = Base64.getInstance().encode(message);
      isCrypted = false;
    }

    // Each call takes a new counter value, so the counter also advances for messages that turn out
    // to be duplicates.
    BroadcastContext broadcastContext = BroadcastContext.createMessage(getMessageCounter(), environmentContext, applicationContext, isCrypted, messageId, msg,
        getSignaturePrivateKey(), getSignatureAlgorithm());

    Integer uniqueMessageIdentifier = createUniqueMessageIdentifier(broadcastContext);

    // The duplicate cache stores the plain message text, not the encoded form.
    if (!isDuplicateMessage(uniqueMessageIdentifier, messageId, message, broadcastContext.getTimestamp()))
    {
      byte[] request = broadcastContext.toByteArray();

      getLogger().debug("Send over all network interfaces the challenge...");
      try
      {
        processSend(currentSocket, request);

        // some statistic entries
        sendStatistic.add(request.length);
      }
      finally
      {
        // The socket is closed after every real send, even when processSend throws. Clearing the
        // field makes getMulticastSocket build a fresh one next time.
        if (currentSocket != null)
        {
          try
          {
            currentSocket.close();
          }
          catch (Exception ex)
          {
            // Ignore exception while close it
          }

          // a closed socket can not be reused, the next send creates a new one
          if (currentSocket == socket)
          {
            socket = null;
          }
        }
        // Together with the else branch, this balances the increaseHierarchyLevel call above on
        // every path.
        getLogger().decreaseHierarchyLevel();
      }
    }
    else
    {
      getLogger().debug("Duplicate message received.");
      getLogger().decreaseHierarchyLevel();
    }
  }

  /**
   * Send a broadcast request over the given socket
   * 
   * @param currentSocket - the socket to send the broadcast request
   * @param request - the request
   * @throws IOException if the broadcast could not be send
   * @throws SocketException in case of a plattform socket error.
   */
  protected void processSend(MulticastSocket currentSocket, final byte[] request) throws IOException, SocketException
  {
    // send the request to the broadcast address
    sendPackage(currentSocket, null, getBroadcastAddress(), getBroadcastPort(), request);
  }

  /**
   * Crypt the given message
   * 
   * @param message - the message
   * @return the crypted message
   */
  protected String cryptMessage(String message)
  {
    String msg = null;
    if (getCryptionPublicKey() != null)
    {
      try
      {
        // The encrypted bytes are turned into a String via ByteArray.toString, and the caller
        // sends that as is.
        msg = CryptDataUtil.getInstance().encrypt(getCryptionPublicKey(), new ByteArray(message)).toString();
      }
      catch (InvalidKeyException e)
      {
        String errorMsg = "Could not crypt the message (" + e.getMessage() + ")";
        // An InvalidKeyException is often a key-length restriction of the JCE policy, so the log
        // says whether unlimited strength is active.
        if (!new JavaInformation().isUnlimitedJurisdiction())
        {
          errorMsg += " -> Unlimited jurisdiction strength is not enabled!";
        }
        else
        {
          errorMsg += ".";
        }
        getLogger().debug(errorMsg, e);
        getLogger().info(errorMsg);
      }
      catch (Exception e)
      {
        getLogger().debug("Could not crypt the message: " + e.getMessage(), e);
        getLogger().info("Could not crypt the message: " + e.getMessage());
      }
    }
    return msg;
  }

  /**
   * Package assignment to the given socket.
   * 
   * @param currentSocket - the socket to use
   * @param interfaceName - the solected network interface
   * @param inetAddress - the remote address
   * @param port - the remote port
   * @param data - the data to send
   * @throws IOException if the broadcast could not be send
   */
  protected void sendPackage(DatagramSocket currentSocket, String interfaceName, InetAddress inetAddress, int port, byte[] data) throws IOException
  {
    // Null or empty data is the only failure this method throws; errors from the socket itself are
    // only logged.
    if ((data == null) || (data.length == 0))
    {
      throw new IOException("Invalid data packet!");
    }

    String logAddress = "";
    if (interfaceName != null)
    {
      logAddress = " on interface '" + interfaceName + "'";
    }
    logAddress += " to " + inetAddress.getHostAddress();

    try
    {
      DatagramPacket sendPacket = new DatagramPacket(data, data.length, inetAddress, port);
      getLogger().debug("Try to send request packet (size " + MemoryUtil.getInstance().prettyPrintBytes(data.length) + " bytes)" + logAddress);
      currentSocket.send(sendPacket);

      // send adds the packet size only after processSend returns, so this line shows the figures
      // from before the current packet.
      String stat = prepareStatistic(sendStatistic);
      getLogger().debug("Successful sent request packet" + logAddress + ", statistic: " + stat);
    }
    catch (IOException e)
    {
      getLogger().debug("Could not send request packet" + logAddress + ": " + e.getMessage(), e);
    }
  }

  /**
   * Get the multi cast socket for the given multi cast address to send broadcast messages
   * 
   * @param address - the multi cast address
   * @return the socket (only one socket will be provided).
   * @throws IOException if the broadcast could not be send
   */
  protected MulticastSocket getMulticastSocket(InetAddress address) throws IOException
  {
    // Sockets are created lazily and bound to an ephemeral local port. The same socket is returned
    // until send closes it and clears the field.
    if (socket == null)
    {
      socket = new MulticastSocket();
      socket.setBroadcast(true);
      socket.setReuseAddress(true);
      socket.setSendBufferSize(getMaxBufferSize());
      // The timeout and buffer size come from the current fields, so values set while no socket
      // existed take effect here.
      socket.setSoTimeout(sendTimeout);
    }
    return socket;
  }
}
