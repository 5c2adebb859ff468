/*
 * Runs Apache FtpServer on the loopback address with a free port and a temporary home directory,
 * then drives FTPSession against it. The tests cover logging in with and without a password,
 * directory commands and their reply codes, binary uploads and downloads from bytes and files,
 * listing, and closing. One test feeds FTPConnection canned replies from a plain socket, and
 * another routes the session's login through a small SOCKS5 relay registered with ProxyManager.
 * Each test gets a fresh server and session.
 */
package torvatra.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FTPSessionTest
{
  @TempDir
  Path home;

  @TempDir
  Path local;

  private FtpServer server;

  private String url;

  private final FTPSession session = new FTPSession();

  /**
   * Builds a user whose home is the given directory and who may write there.
   */
  private static BaseUser user (String name, String password, Path home)
  {
    BaseUser user = new BaseUser();
    user.setName(name);
    user.setPassword(password);
    user.setHomeDirectory(home.toString());
    user.setAuthorities(List.<Authority> of(new WritePermission()));
    return user;
  }

  @BeforeEach
  void startServer () throws FtpException
  {
    FtpServerFactory factory = new FtpServerFactory();
    ListenerFactory listener = new ListenerFactory();
    listener.setServerAddress("127.0.0.1");
    // Port 0 lets the system pick a free port, read back from the listener once the server has
    // started.
    listener.setPort(0);
    factory.addListener("default", listener.createListener());
    factory.getUserManager().save(user("writer", "secret", home));
    // The anonymous user has no password, so openConnection(url) without credentials can log in.
    factory.getUserManager().save(user("anonymous", null, home));
    server = factory.createServer();
    server.start();
    // The listener's real port is only known after start, so the URL is built last.
    url = "ftp://127.0.0.1:" + factory.getListener("default").getPort();
  }

  @AfterEach
  void stopServer () throws IOException
  {
    // The session is closed first, while its server is still there to answer.
    session.close();
    server.stop();
  }

  @Test
  void logsInAndRefusesUseBeforeOpening () throws IOException
  {
    // Any command before openConnection raises IllegalStateException.
    assertThrows(IllegalStateException.class, session::list);
    session.openConnection(url, "writer", "secret");
    assertEquals("/", session.printWorkingDirectory());
    // A second opening on the same session, anonymous this time, must also succeed.
    session.openConnection(url);
    assertEquals("/", session.printWorkingDirectory());
  }

  @Test
  void wrongPasswordFailsTheOpening ()
  {
    assertThrows(RuntimeException.class, () -> session.openConnection(url, "writer", "wrong"));
  }

  @Test
  void worksWithDirectories () throws IOException
  {
    session.openConnection(url, "writer", "secret");
    // Replies come back as text starting with the FTP code: 257 path created, 250 action done, 215
    // system type, 226 transfer complete.
    assertTrue(session.makeDirectory("docs").startsWith("257"));
    assertTrue(session.changeWorkingDirectory("docs").startsWith("250"));
    assertEquals("/docs", session.printWorkingDirectory());
    assertTrue(session.changeToParentDirectory().startsWith("250"));
    assertEquals("/", session.printWorkingDirectory());
    assertTrue(session.renameFile("docs", "papers").startsWith("250"));
    assertTrue(Files.isDirectory(home.resolve("papers")));
    assertTrue(session.typeOfOperatingSystem().startsWith("215 UNIX"));
  }

  @Test
  void uploadsAndDownloadsBytesAndFilesUnchanged () throws Exception
  {
    // Every index divisible by 7 gives '\n', and those divisible by 5 but not 7 give '\r'. For
    // example, index 0 and 35 give '\n' and index 5 gives '\r'. Any line-ending conversion would
    // therefore change the bytes and fail the equality checks.
    byte[] data = new byte[20000];
    for (int i = 0; i < data.length; i++)
    {
      data[i] = (byte) (i % 7 == 0 ? '\n' : i % 5 == 0 ? '\r' : i);
    }
    session.openConnection(url, "writer", "secret");
    assertTrue(session.upload("data.bin", data).startsWith("226"));
    assertArrayEquals(data, Files.readAllBytes(home.resolve("data.bin")));
    assertArrayEquals(data, session.download("data.bin"));

    Path source = Files.write(local.resolve("source.bin"), data);
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    // With an output stream set, the session echoes each command it sends, marked "->: ", and
    // writes progress dots during the transfer.
    session.setFTPOutputStream(new PrintStream(console, true));
    assertTrue(session.upload(source.toString(), "copy.bin").startsWith("226"));
    assertTrue(console.toString().contains("->: STOR copy.bin"));
    assertTrue(console.toString().contains("...\n"), console.toString());
    Path target = local.resolve("target.bin");
    assertTrue(session.download("copy.bin", target.toString()).startsWith("226"));
    assertArrayEquals(data, Files.readAllBytes(target));
  }

  @Test
  void listsTheNamesEachTime () throws IOException
  {
    Files.writeString(home.resolve("a.txt"), "a");
    Files.writeString(home.resolve("b.txt"), "b");
    session.openConnection(url, "writer", "secret");
    assertEquals(List.of("a.txt", "b.txt"), session.list().stream().sorted().toList());
    // A second listing returns the same two names, so results do not pile up between calls.
    assertEquals(2, session.list().size());
    assertTrue(session.findFileInCurrentDirectory("b.txt"));
    assertFalse(session.findFileInCurrentDirectory("c.txt"));
  }

  @Test
  void closeEndsTheSession () throws IOException
  {
    session.openConnection(url, "writer", "secret");
    session.close();
    assertThrows(IllegalStateException.class, session::printWorkingDirectory);
  }

  @Test
  void readsRepliesThatArriveTogetherAndShortReplyLines () throws Exception
  {
    try (ServerSocket fake = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      Thread server = new Thread(() -> {
        try (Socket client = fake.accept())
        {
          client.getOutputStream().write("220-Hello\r\n\r\n220 Ready\r\n331 Password\r\n".getBytes(StandardCharsets.US_ASCII));
          // Reading one line waits for the client's command, so the socket does not close before
          // the client has written it.
          new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII)).readLine();
        }
        catch (IOException e)
        {
          // the client closed
        }
      });
      server.setDaemon(true);
      server.start();
      FTPConnection connection = new FTPConnection(new URL("ftp://127.0.0.1:" + fake.getLocalPort()));
      assertEquals("331 Password", connection.send("USER x"));
      connection.close();
    }
  }

  /** A SOCKS5 relay for one tunnel, without authentication; it notes the port it connects to. */
  private static void relay (ServerSocket proxy, AtomicInteger targetPort)
  {
    try (Socket client = proxy.accept())
    {
      DataInputStream in = new DataInputStream(client.getInputStream());
      OutputStream out = client.getOutputStream();
      // Greeting: a version byte, then the method count and that many method bytes, all skipped.
      in.readUnsignedByte();
      in.readFully(new byte[in.readUnsignedByte()]);
      // Version 5, method 0: no authentication.
      out.write(new byte[] {5, 0});
      byte[] request = new byte[4];
      // Request header: version, command, reserved byte and address type.
      in.readFully(request);
      // Address type 1 carries 4 bytes (IPv4), type 4 carries 16 bytes (IPv6), and type 3 carries
      // a length byte followed by a host name.
      byte[] address = new byte[request[3] == 1 ? 4 : request[3] == 4 ? 16 : in.readUnsignedByte()];
      in.readFully(address);
      targetPort.set(in.readUnsignedShort());
      String host = request[3] == 3 ? new String(address) : InetAddress.getByAddress(address).getHostAddress();
      try (Socket server = new Socket(host, targetPort.get()))
      {
        // Success reply; the bound address and port it reports are zero.
        out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        // pump copies server-to-client on a daemon thread, while this thread copies
        // client-to-server until the client's stream ends.
        ProxyTest.pump(server.getInputStream(), out);
        in.transferTo(server.getOutputStream());
      }
    }
    catch (IOException e)
    {
      // the tunnel is closed
    }
  }

  @Test
  void logsInThroughASocksProxy () throws Exception
  {
    AtomicInteger targetPort = new AtomicInteger();
    // The private protocolProxies map is reached by reflection, so the "ftp" entry can be removed
    // in finally and does not leak into other tests.
    Field proxies = ProxyManager.class.getDeclaredField("protocolProxies");
    proxies.setAccessible(true);
    try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      // The relay thread accepts a single connection.
      Thread relay = new Thread(() -> relay(proxy, targetPort));
      relay.setDaemon(true);
      relay.start();
      ProxyManager.setProxy("ftp", new ProxyInfo("127.0.0.1", proxy.getLocalPort()));
      session.openConnection(url, "writer", "secret");
      assertEquals("/", session.printWorkingDirectory());
      // The relay recorded the port it connected to, which must be the FTP server's, so the login
      // really went through the proxy.
      assertEquals(url, "ftp://127.0.0.1:" + targetPort.get());
    }
    finally
    {
      ((Map<?, ?>) proxies.get(null)).remove("ftp");
    }
  }
}
