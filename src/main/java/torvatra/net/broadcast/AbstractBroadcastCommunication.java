package torvatra.net.broadcast;

import java.io.IOException;
import java.io.Serializable;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;

import torvatra.cache.ICacheManager;
import torvatra.cache.IMapCache;
import torvatra.logger.Logger;
import torvatra.util.REMap;
import torvatra.util.memory.MemoryUtil;
import torvatra.util.statistic.StatisticCounter;

/**
 * Internal used base class to send or receive broadcast messages.
 * 
 *
 */
public abstract class AbstractBroadcastCommunication implements Serializable
{
  /**
   * 65536 is the upper bound for a datagram buffer. Only this upper bound is checked, so zero or
   * negative values pass.
   */
  private static final int MAX_UDP_BUFFER_SIZE = 65536;
  private static final long serialVersionUID = 1535930156619820837L;
  private InetAddress broadcastAddress;
  private int broadcastPort;
  private int maxBufferSize;
  private String signatureAlgorithm;
  private REMap ignoredNetworkInterfaces;
  private REMap allowedNetworkInterfaces;
  private IMapCache<Integer, String> duplicateMessageCache;

  /**
   * Create a class for the given multicast configurations
   * 
   * @param broadcastAddress - the multicast address
   * @param broadcastPort - the multicast port
   */
  public AbstractBroadcastCommunication(InetAddress broadcastAddress, int broadcastPort)
  {
    this.broadcastAddress = broadcastAddress;
    this.broadcastPort = broadcastPort;
    // 32 * 1024 = 32768 bytes default buffer.
    this.maxBufferSize = 32 * 1024;
    this.signatureAlgorithm = "SHA256withRSA";
    this.ignoredNetworkInterfaces = new REMap();
    this.allowedNetworkInterfaces = new REMap();
  }

  /**
   * Get the multicast address
   * 
   * @return the multicast address
   */
  public InetAddress getBroadcastAddress()
  {
    return broadcastAddress;
  }

  /**
   * Set the multicast address
   * 
   * @param broadcastAddress - the multicast address
   */
  public void setBroadcastAddress(InetAddress broadcastAddress)
  {
    this.broadcastAddress = broadcastAddress;
  }

  /**
   * Get the multicast port
   * 
   * @return the multicast port
   */
  public int getBroadcastPort()
  {
    return broadcastPort;
  }

  /**
   * Set the multicast port
   * 
   * @param broadcastPort - the multicast port
   */
  public void setBroadcastPort(int broadcastPort)
  {
    this.broadcastPort = broadcastPort;
  }

  /**
   * Get the max. allowed buffer size in bytes<br>
   * Default is 32KB
   * 
   * @return Returns the maxBufferSize.
   */
  public int getMaxBufferSize()
  {
    return maxBufferSize;
  }

  /**
   * Setting the max. allowed buffer size.<br>
   * <b>Important!</b>:<br>
   * The maximum UDP buffer size is 64KB (65536 bytes).
   * 
   * @param maxBufferSize - the maxBufferSize to set
   */
  public void setMaxBufferSize(int maxBufferSize)
  {
    if (maxBufferSize > MAX_UDP_BUFFER_SIZE)
    {
      throw new IllegalArgumentException("Too big buffer size.");
    }
    this.maxBufferSize = maxBufferSize;
  }

  /**
   * Get the signature algorithm. Default is "SHA256withRSA".
   * 
   * @return the signatureAlgorithm
   */
  public String getSignatureAlgorithm()
  {
    return signatureAlgorithm;
  }

  /**
   * Set the signature algorithm. Default is "SHA256withRSA".
   * 
   * @param signatureAlgorithm - the signatureAlgorithm to set
   */
  public void setSignatureAlgorithm(String signatureAlgorithm)
  {
    this.signatureAlgorithm = signatureAlgorithm;
  }

  /**
   * Check if the given network interface should be ignored or not. 
   * <br><b>Note</b>: You can add multiple exclude/include rules.
   * 
   * @param name - the network interface name
   * @return true if the network interface should be ignored
   */
  public boolean isIgnoreNetworkInterface(String name)
  {
    // An empty ignore list ignores nothing.
    return ((ignoredNetworkInterfaces != null) && (!ignoredNetworkInterfaces.isEmpty()) && (ignoredNetworkInterfaces.contains(name)));
  }

  /**
   * Add a rule to ignore a network interface. 
   * 
   * @param regularExpression - the regular expression for network interface names to ignore.
   * @see #addAllowedNetworkInterface(String)
   */
  public void addIgnoreNetworkInterface(String regularExpression)
  {
    ignoredNetworkInterfaces.add(regularExpression, regularExpression);
  }

  /**
   * Check if the given network interface is allowed or not. 
   * <br><b>Note</b>: You can add multiple exclude/include rules.
   * 
   * @param name - the network interface name
   * @return true if the network interface is allowed
   */
  public boolean isAllowedNetworkInterface(String name)
  {
    // Unlike the ignore check, an empty allow list allows every interface.
    return ((allowedNetworkInterfaces == null) || (allowedNetworkInterfaces.isEmpty()) || (allowedNetworkInterfaces.contains(name)));
  }

  /**
   * Add a rule which network interface should included. <br>If no network interfaces are given then all network interfaces are allowed.
   * 
   * @param regularExpression - the regular expression for network interface names to be allowed.
   * @see #addIgnoreNetworkInterface(String)
   */
  public void addAllowedNetworkInterface(String regularExpression)
  {
    allowedNetworkInterfaces.add(regularExpression, regularExpression);
  }

  /**
   * Set the cache to prohibit a duplicate sending of data
   * 
   * @param duplicateMessageCache - the cache or null to ignore it.
   */
  public void setDuplicateMessageCache(IMapCache<Integer, String> duplicateMessageCache)
  {
    this.duplicateMessageCache = duplicateMessageCache;
  }

  /**
   * Check if the given message is already received or not
   * 
   * @param uniqueMessageIdentifier - the unique message identifier
   * @param messageId - the message id
   * @param msg - the message
   * @param receivedDataTimestamp - the received data timestamp
   * @return true if the message is already received
   */
  protected boolean isDuplicateMessage(Integer uniqueMessageIdentifier, String messageId, String msg, Date receivedDataTimestamp)
  {
    // Without a cache, duplicate detection is off and every message counts as new.
    if (duplicateMessageCache == null)
    {
      return false;
    }
    String oldMessage = duplicateMessageCache.get(uniqueMessageIdentifier);
    // A message counts as a duplicate only when both the identifier and the exact text match.
    // Different text under the same identifier replaces the cached entry and is treated as new.
    // The get and put are separate calls, so two threads can both see the same message as new.
    boolean duplicateMessage = ((oldMessage != null) && (oldMessage.equals(msg)));
    if (!duplicateMessage)
    {
      duplicateMessageCache.put(uniqueMessageIdentifier, msg);
    }
    return duplicateMessage;
  }

  /**
   * Get the cache manager
   * 
   * @return the cache manager
   */
  protected ICacheManager getCacheManager()
  {
    // The cache manager is a static field, so all instances share it.
    return BroadcastCommunicator.cacheManager;
  }

  /**
   * Create a unique message identifier to recognize duplicate messages.
   * 
   * @param broadcastContext - the given broadcast context
   * @return the unique message identitifer.
   */
  protected Integer createUniqueMessageIdentifier(BroadcastContext broadcastContext)
  {
    Date timestamp = broadcastContext.getTimestamp();
    String timestampStr = "";
    if (timestamp != null)
    {
      // A null timestamp leaves an empty segment, e.g. counter 5 gives "5||host|...".
      timestampStr = "" + timestamp.getTime();
    }
    // The identifier is the 32-bit String.hashCode of the joined fields, so different messages can
    // collide. Null fields appear as "null" in the joined string.
    return ("" + broadcastContext.getMessageCounter() + "|" + timestampStr
            + "|" + broadcastContext.getHostname()
            + "|" + broadcastContext.getUsernameContext() + "|" + broadcastContext.getMessageId()
            + "|" + broadcastContext.getMessageHash()).hashCode();
  }

  /**
   * Walk over all network interfaces
   * 
   * @param networkInterfaceCallback - the callback for all available network interfaces
   * @throws SocketException in case of a plattform socket error.
   */
  protected void callAllNetworkInterfaces(NetworkCallbackInterface networkInterfaceCallback) throws SocketException
  {
    // A null return, which means no interfaces were found, is treated as nothing to walk.
    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
    if (interfaces != null)
    {
      while (interfaces.hasMoreElements())
      {
        NetworkInterface networkInterface = interfaces.nextElement();
        // Loopback and down interfaces are never passed to the callback.
        if (networkInterface.isLoopback() == false && networkInterface.isUp())
        {
          // Ignore rules are checked first, so an interface matching both lists is ignored.
          // Matching uses the display name, not getName.
          if (isIgnoreNetworkInterface(networkInterface.getDisplayName()))
          {
            getLogger().debug("Ignore network interface '" + networkInterface.getDisplayName() + "'.");
          }
          else if (isAllowedNetworkInterface(networkInterface.getDisplayName()))
          {
            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses())
            {
              InetAddress address = interfaceAddress.getAddress();
              boolean isIpv6 = (address instanceof Inet6Address);
              boolean isBroadcastAddressIpv6 = (getBroadcastAddress() instanceof Inet6Address);
              // Only addresses of the same family as the broadcast address are used: IPv4 with
              // IPv4, IPv6 with IPv6.
              if (!isBroadcastAddressIpv6 && !isIpv6 || isBroadcastAddressIpv6 && isIpv6)
              {
                // The hardware address can be null, e.g. for virtual interfaces, and macAddr then
                // stays empty. A SocketException from this call is not caught and ends the whole
                // walk.
                byte[] mac = networkInterface.getHardwareAddress();
                String macAddr = "";
                if (mac != null)
                {
                  for (int i = 0; i < mac.length; i++)
                  {
                    // Each byte becomes two uppercase hex digits, joined by '-'. For example,
                    // bytes {0x0A, 0x1B} give "0A-1B".
                    macAddr += String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : "");
                  }
                }

                try
                {
                  // A failing callback is only logged, and the walk continues with the next
                  // address.
                  networkInterfaceCallback.callback(networkInterface, interfaceAddress, macAddr);
                }
                catch (Exception e)
                {
                  getLogger().debug("Error occured by sending to network interface '" + networkInterface.getDisplayName() + "': " + e.getMessage());
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Prepare the current statistic to a printable string
   * 
   * @param statisticCounter - the counter.
   * @return the printable statistic string.
   */
  protected String prepareStatistic(StatisticCounter statisticCounter)
  {
    // Average, min and max are truncated to whole bytes before pretty printing, e.g. an average of
    // 1500.7 prints as 1500 bytes.
    return "avg: " + MemoryUtil.getInstance().prettyPrintBytes(Double.valueOf(statisticCounter.getAverage()).longValue()) + ", "
           + "min: " + MemoryUtil.getInstance().prettyPrintBytes(Double.valueOf(statisticCounter.getMinValue()).longValue()) + ", "
           + "max: " + MemoryUtil.getInstance().prettyPrintBytes(Double.valueOf(statisticCounter.getMaxValue()).longValue()) + ", "
           + "cnt: " + statisticCounter.getCounter();
  }

  /**
   * Getting current used logger.
   */
  protected abstract Logger getLogger();

  /**
   * Internal used callback interface for all network interfaces
   * 
   */
  protected interface NetworkCallbackInterface
  {

    /**
     * Callback method to send data to network interface
     * 
     * @param networkInterface - the selected network interface
     * @param interfaceAddress - the selected network interface address
     * @param macAddr - the mac address of the network interface
     * @throws IOException in case of any error in sending.
     */
    void callback(NetworkInterface networkInterface, InterfaceAddress interfaceAddress, String macAddr) throws IOException;
  }
}
