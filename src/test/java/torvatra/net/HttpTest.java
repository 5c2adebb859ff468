/*
 * Starts the JDK HTTP server on a free loopback port; its one handler records the request's Cookie
 * header and answers "hello " plus the path. The tests check the handlers from
 * URLStreamHandlerFactory, and that a JVM with the factory installed still serves http and https.
 * They also check that CookieManager returns the cookies matching a URL and puts them on a
 * connection as one header.
 */
package torvatra.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class HttpTest
{
	private HttpServer server;

	private final AtomicReference<String> cookieHeader = new AtomicReference<>();

	private URL base;

	@BeforeEach
	void startServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only the first Cookie header is kept, so cookies sent as separate headers would fail
			// the last check.
			cookieHeader.set(exchange.getRequestHeaders().getFirst("Cookie"));
			byte[] body = ("hello " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@AfterEach
	void stopServer()
	{
		server.stop(0);
	}

	@Test
	void httpHandlerOpensARealConnection() throws IOException
	{
		URLStreamHandlerFactory factory = new URLStreamHandlerFactory();
		URLStreamHandler handler = factory.createURLStreamHandler("http");
		// Passing the handler directly uses it for this URL without installing the factory for the
		// whole JVM.
		URL url = new URL(null, base + "page", handler);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream())
		{
			assertEquals("hello /page", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// Default ports come from the handler: 80 for http and 443 for https.
		assertEquals(80, new URL(null, "http://example.org/", handler).getDefaultPort());
		assertEquals(443, new URL(null, "https://example.org/", factory.createURLStreamHandler("https")).getDefaultPort());
		// Unknown protocols get null until a handler is registered for them.
		assertNull(factory.createURLStreamHandler("gopher"));
		factory.setStreamHandler("gopher", handler);
		assertEquals(handler, factory.createURLStreamHandler("gopher"));
	}

	/** Run in a fresh JVM: installs the factory first, then fetches an http URL and opens an https one. */
	static class FactoryInstalledFirst
	{
		public static void main(String[] args) throws IOException
		{
			// The factory can be installed only once per JVM, so this runs in its own process.
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory());
			try (InputStream in = new URL(args[0]).openStream())
			{
				System.out.print(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			// Prints true when an https URL still opens an HttpsURLConnection with the factory
			// installed.
			System.out.print(" " + (new URL("https://127.0.0.1/").openConnection() instanceof HttpsURLConnection));
		}
	}

	@Test
	void factoryInstalledFirstInAFreshJvmServesHttpAndHttps() throws Exception
	{
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), FactoryInstalledFirst.class.getName(), base + "fresh")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Standard output is read to the end before waitFor, so the child cannot block on a full
		// pipe.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor());
		assertEquals("hello /fresh true", output);
	}

	@Test
	void cookiesComeBackForTheirUrlAndAreSentAsOneHeader() throws IOException
	{
		CookieManager cookies = new CookieManager();
		URL page = new URL(base, "/shop/cart");
		cookies.addCookie(page, "session=1");
		cookies.addCookie(page, "lang=de; Path=/shop");
		// A cookie of the same name replaces the earlier one, so only session=2 is returned.
		cookies.addCookie(page, "session=2");
		cookies.addCookie(page, "other=x; Path=/admin");
		assertArrayEquals(new String[] {"lang=de", "session=2"}, cookies.getCookies(page));
		// Cookies without Path apply to every path of the host, while lang is limited to /shop and
		// other to /admin.
		assertArrayEquals(new String[] {"session=2"}, cookies.getCookies(new URL(base, "/nothing")));
		// Another host gets null, not an empty array.
		assertNull(cookies.getCookies(new URL("http://127.0.0.2/shop/cart")));

		URLConnection connection = page.openConnection();
		// Cookies must be set before the connection connects, which getInputStream triggers below.
		cookies.setConnectionCookies(connection);
		try (InputStream in = connection.getInputStream())
		{
			in.readAllBytes();
		}
		// Both cookies arrive in one header, joined by "; ".
		assertEquals("lang=de; session=2", cookieHeader.get());
	}
}
