/*
 * Checks the round-robin server URL list and its high-availability subclass against real loopback
 * sockets, so whether a port answers is controlled by opening or closing a ServerSocket. URLs come
 * from server.url.N properties, and a port freed by closing its socket right after binding gives a
 * URL that refuses connections. The high-availability list runs a background check thread, which
 * each test stops with deactivateThread.
 */
package torvatra.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class URLListConfigurationTest
{
	private static ServerSocket listening() throws IOException
	{
		// Port 0 lets the system pick a free port, binding to loopback keeps the listener on the
		// local machine, and 50 is the backlog.
		return new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	private static String url(int port)
	{
		return "http://127.0.0.1:" + port + "/";
	}

	@Test
	void handsOutTheUrlsInTurn() throws IOException
	{
		try (ServerSocket a = listening(); ServerSocket b = listening(); ServerSocket c = listening())
		{
			Properties prop = new Properties();
			prop.setProperty("server.url.10", url(c.getLocalPort()));
			prop.setProperty("server.url.1", url(a.getLocalPort()));
			prop.setProperty("server.url.5", url(b.getLocalPort()));
			// The properties are set out of order to show that the list is ordered by numeric
			// suffix, 1, 5, 10, rather than by insertion or string order, which would put 10
			// before 5.
			URLListConfiguration list = new URLListConfiguration(prop, 3);
			// Four URLs for three servers, so the fourth call wraps around to the first.
			List<String> expected = List.of(url(a.getLocalPort()), url(b.getLocalPort()), url(c.getLocalPort()), url(a.getLocalPort()));
			for (String next : expected)
			{
				assertEquals(next, list.getAvailableServerURL().toString());
			}
			// The clone continues from the same position, and advancing it does not advance the
			// original, so both return b next.
			URLListConfiguration clone = list.clone();
			assertEquals(url(b.getLocalPort()), clone.getAvailableServerURL().toString());
			assertEquals(url(b.getLocalPort()), list.getAvailableServerURL().toString());
		}
	}

	@Test
	void noUrlGivesUnknownHostException()
	{
		// A null property set gives no URLs, and asking for one throws UnknownHostException.
		assertThrows(UnknownHostException.class, () -> new URLListConfiguration(null).getAvailableServerURL());
	}

	@Test
	void highAvailableListLeavesOutClosedPortsAndTakesThemBack() throws Exception
	{
		ServerSocket up = listening();
		int downPort;
		try (ServerSocket down = listening())
		{
			downPort = down.getLocalPort();
		}
		Properties prop = new Properties();
		prop.setProperty("server.url.1", url(downPort));
		prop.setProperty("server.url.2", url(up.getLocalPort()));
		// This list starts the background check, so finally calls deactivateThread even when an
		// assertion fails.
		HighAvailableURLListConfiguration list = new HighAvailableURLListConfiguration(null, prop, 1, 100, true);
		try
		{
			assertEquals(url(up.getLocalPort()), list.getAvailableServerURL().toString());
			// The closed port is moved to the not-available part, which toString lists.
			assertTrue(list.toString().contains("not available url's: [" + url(downPort) + "]"), list.toString());

			up.close();
			// With both servers down, no URL is handed out.
			assertThrows(UnknownHostException.class, list::getAvailableServerURL);

			try (ServerSocket back = new ServerSocket(downPort, 50, InetAddress.getLoopbackAddress()))
			{
				// Reopening the freed port brings the server back; the loop polls up to 50 times
				// at 100 ms for the background check to return it to serverList before asserting.
				for (int i = 0; i < 50 && !list.serverList.contains(new URL(url(downPort))); i++)
				{
					Thread.sleep(100);
				}
				assertEquals(url(downPort), list.getAvailableServerURL().toString());
			}
		}
		finally
		{
			list.deactivateThread();
			up.close();
		}
	}

	@Test
	void propertiesConstructorKeepsTheServersThatDoNotAnswer() throws IOException
	{
		int downPort;
		try (ServerSocket down = listening())
		{
			downPort = down.getLocalPort();
		}
		Properties prop = new Properties();
		prop.setProperty("server.url.1", url(downPort));
		HighAvailableURLListConfiguration list = new HighAvailableURLListConfiguration(prop, 1, 100, true);
		list.deactivateThread();
		// The assertion runs after deactivateThread, so the down server must already be listed as
		// not available when the constructor returns.
		assertTrue(list.toString().contains("not available url's: [" + url(downPort) + "]"), list.toString());
	}
}
