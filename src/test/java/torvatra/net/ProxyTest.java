/*
 * Runs two loopback servers on daemon threads for each test. One is an echo server that answers
 * one line per connection in upper case. The other is an HTTP CONNECT proxy that records each
 * request line and either refuses with 403 or opens the target and pumps bytes both ways. The
 * tests register proxies with ProxyManager and check that getProxy finds them, that
 * createProxySocket and SocketFactroy tunnel or connect directly, and that a refusal surfaces as
 * UnknownHostException. Two more tests take the proxy from the environment, in a child JVM, and
 * from the default ProxySelector.
 */
package torvatra.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProxyTest
{
	/** A server that answers each line with the line in upper case. */
	private ServerSocket echo;

	/** A small HTTP CONNECT proxy. */
	private ServerSocket proxy;

	/** The CONNECT lines the proxy got. */
	private final List<String> connects = new CopyOnWriteArrayList<>();

	/** true: the proxy refuses. */
	private volatile boolean refuse;

	/**
	 * Daemon threads do not keep the JVM alive if a copy or accept loop is still blocked when the
	 * tests end.
	 */
	private static void thread(Runnable run)
	{
		Thread thread = new Thread(run);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Copies in to out on its own thread until end of stream, then closes out so the far side sees
	 * the end too; FTPSessionTest's relay uses it as well.
	 */
	static void pump(InputStream in, OutputStream out)
	{
		thread(() -> {
			try
			{
				in.transferTo(out);
				out.close();
			}
			catch (IOException e)
			{
				// the other side closed
			}
		});
	}

	@BeforeEach
	void startServers() throws IOException
	{
		echo = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		thread(() -> {
			// Closing the server socket makes accept throw; the catch swallows it, and the loop
			// test then ends the thread.
			while (!echo.isClosed())
			{
				try (Socket socket = echo.accept())
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
					// Each connection gets one reply line, so "ping" comes back as "PING".
					new PrintWriter(socket.getOutputStream(), true).println(in.readLine().toUpperCase());
				}
				catch (IOException e)
				{
					// closed
				}
			}
		});
		proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		thread(() -> {
			while (!proxy.isClosed())
			{
				try
				{
					Socket client = proxy.accept();
					InputStream in = client.getInputStream();
					StringBuilder header = new StringBuilder();
					// The header is read one byte at a time, so nothing after the blank line is
					// taken from the stream; those bytes are left for pump.
					while (!header.toString().endsWith("\r\n\r\n"))
					{
						header.append((char) in.read());
					}
					String connect = header.substring(0, header.indexOf("\r\n"));
					connects.add(connect);
					OutputStream out = client.getOutputStream();
					// A refusing proxy answers before opening any target, so the requested host is
					// never resolved.
					if (refuse)
					{
						out.write("HTTP/1.0 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
						client.close();
						continue;
					}
					String[] target = connect.split(" ")[1].split(":");
					Socket server = new Socket(target[0], Integer.parseInt(target[1]));
					out.write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					pump(in, server.getOutputStream());
					pump(server.getInputStream(), out);
				}
				catch (IOException e)
				{
					// closed
				}
			}
		});
	}

	@AfterEach
	void stopServers() throws IOException
	{
		echo.close();
		proxy.close();
	}

	private static String talk(Socket socket) throws IOException
	{
		// The socket is closed once the reply line has been read.
		try (socket)
		{
			new PrintWriter(socket.getOutputStream(), true).println("ping");
			return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
		}
	}

	private ProxyInfo proxyInfo()
	{
		return new ProxyInfo("127.0.0.1", proxy.getLocalPort());
	}

	@Test
	void registeredProxyIsFoundAndTunnels() throws IOException
	{
		URL url = new URL("http://127.0.0.1:" + echo.getLocalPort() + "/");
		ProxyInfo info = proxyInfo();
		// The proxy is registered for http to this host and port; getProxy must return the same
		// ProxyInfo instance.
		ProxyManager.setProxy("http", "127.0.0.1", echo.getLocalPort(), info);
		assertSame(info, ProxyManager.getProxy(url));
		// With null as its first argument, createProxySocket still opens the tunnel, and the proxy
		// must have received exactly one CONNECT, for the echo server.
		assertEquals("PING", talk(ProxyManager.createProxySocket(null, info, "127.0.0.1", echo.getLocalPort())));
		assertEquals(List.of("CONNECT 127.0.0.1:" + echo.getLocalPort() + " HTTP/1.0"), connects);
	}

	@Test
	void refusingProxyRaisesTheError()
	{
		refuse = true;
		UnknownHostException e = assertThrows(UnknownHostException.class,
				() -> ProxyManager.createProxySocket(null, proxyInfo(), "127.0.0.1", echo.getLocalPort()));
		// The exception message carries the proxy's status line.
		assertTrue(e.getMessage().contains("HTTP/1.0 403 Forbidden"), e.getMessage());
	}

	@Test
	void socketFactoryConnectsDirectlyOrThroughTheProxy() throws IOException
	{
		URL direct = new URL("ftp://127.0.0.1:" + echo.getLocalPort() + "/");
		assertNull(ProxyManager.getProxy(direct));
		// No proxy is registered for this ftp URL, so the socket connects directly and no CONNECT
		// is seen. The given 5000 ms becomes the read timeout.
		Socket socket = SocketFactroy.getInstance().createNewSocket(direct, 5000);
		assertEquals(5000, socket.getSoTimeout());
		assertEquals("PING", talk(socket));
		assertEquals(List.of(), connects);

		URL tunnelled = new URL("https://127.0.0.1:" + echo.getLocalPort() + "/");
		ProxyManager.setProxy("https", "127.0.0.1", echo.getLocalPort(), proxyInfo());
		// With a proxy registered for https, the socket goes through one CONNECT.
		assertEquals("PING", talk(SocketFactroy.getInstance().createNewSocket(tunnelled, 0)));
		assertEquals(1, connects.size());
		// A null URL is refused with an IOException.
		assertThrows(IOException.class, () -> SocketFactroy.getInstance().createNewSocket(null, 0));

		refuse = true;
		// Port -1 registers the proxy for a URL without a port. The CONNECT then names 443, the
		// https default, and the refusal avoids any lookup of the host.
		ProxyManager.setProxy("https", "portless.invalid", -1, proxyInfo());
		assertThrows(UnknownHostException.class, () -> SocketFactroy.getInstance().createNewSocket(new URL("https://portless.invalid/"), 0));
		// Index 1 is the second request line, after the tunnel above.
		assertEquals("CONNECT portless.invalid:443 HTTP/1.0", connects.get(1));
	}

	static class ProxyOfTheEnvironment
	{
		public static void main(String[] args) throws IOException
		{
			// Prints the proxy type, its port and the socksProxyHost property, which must stay
			// unset.
			Proxy found = ProxyManager.getProxy(new URL("http://target.invalid/")).getProxy();
			System.out.print(found.type() + " " + ((InetSocketAddress) found.address()).getPort() + " " + System.getProperty("socksProxyHost"));
		}
	}

	@Test
	void httpProxyOfTheEnvironmentIsAnHttpProxy() throws Exception
	{
		ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), ProxyOfTheEnvironment.class.getName());
		// A running JVM cannot change its own environment, so http_proxy is set for a child
		// process, where it must become an HTTP proxy on port 3128.
		builder.environment().put("http_proxy", "http://127.0.0.1:3128/");
		Process process = builder.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor());
		assertEquals("HTTP 3128 null", output);
	}

	@Test
	void proxyOfTheSelectorIsReturnedAndSetInTheSystemProperties() throws IOException
	{
		ProxySelector old = ProxySelector.getDefault();
		// An unresolved address avoids any lookup of the host.
		Proxy http = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.invalid", proxy.getLocalPort()));
		ProxySelector.setDefault(new ProxySelector()
		{
			public List<Proxy> select(URI uri)
			{
				// Only the host proxied.invalid gets the HTTP proxy; every other URI goes direct.
				return List.of("proxied.invalid".equals(uri.getHost()) ? http : Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException ioe)
			{
			}
		});
		try
		{
			ProxyInfo info = ProxyManager.getProxy(new URL("http://proxied.invalid/"));
			assertSame(http, info.getProxy());
			// Besides returning the selector's Proxy instance, getProxy writes its host and port
			// to system properties, http.proxyHost and httpProxyPort among them.
			assertEquals("proxy.invalid", System.getProperty("http.proxyHost"));
			assertEquals("" + proxy.getLocalPort(), System.getProperty("httpProxyPort"));
		}
		finally
		{
			// The old selector is restored and all six properties cleared, so later tests see no
			// proxy.
			ProxySelector.setDefault(old);
			for (String key : List.of("http.proxySet", "http.proxyHost", "http.proxyPort", "httpProxySet", "httpProxyHost", "httpProxyPort"))
			{
				System.clearProperty(key);
			}
		}
	}
}
