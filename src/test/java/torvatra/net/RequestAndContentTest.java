/*
 * Exercises the content handlers, the HTTP response holder and the request classes of the package
 * by building objects directly and checking what they return, without opening any connection.
 * Content handlers are checked by writing text to a byte stream and reading it back. Requests are
 * checked by their text, method and request properties, and a SOAP request subclass by how it
 * masks a token for logging.
 */
package torvatra.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class RequestAndContentTest
{
	@Test
	void contentHandlersCarryTextThroughStreamsInTheirEncoding() throws IOException
	{
		String text = "<a>Grüße</a>";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new SimpleContentHandler("ISO-8859-1").putContent(out, new StringBuffer(text));
		// With ISO-8859-1 every character here, the umlaut and ß included, takes one byte, so the
		// byte count equals the character count.
		assertEquals(text.length(), out.size());
		assertEquals(text, new SimpleContentHandler("ISO-8859-1").getContent(new ByteArrayInputStream(out.toByteArray())));

		out.reset();
		new XMLContentHandler().putContent(out, text);
		// The written bytes decode back to the same text as UTF-8, so the XML handler writes in
		// that charset.
		assertEquals(text, new String(out.toByteArray(), StandardCharsets.UTF_8));
		assertEquals(text, new XMLContentHandler().getContent(new ByteArrayInputStream(out.toByteArray())));
		// An empty stream reads back as an empty string, not null.
		assertEquals("", new XMLContentHandler().getContent(new EmptyInputStream()));
		// A StringBuilder given to the no-argument handler is expected to raise IOException, while
		// the String and StringBuffer content above is accepted.
		assertThrows(IOException.class, () -> new SimpleContentHandler().putContent(new ByteArrayOutputStream(), new StringBuilder("x")));

		out.reset();
		// A null encoding still gives a handler that round-trips plain ASCII text.
		new SimpleContentHandler(null).putContent(out, "plain");
		assertEquals("plain", new SimpleContentHandler(null).getContent(new ByteArrayInputStream(out.toByteArray())));
	}

	@Test
	void responseKeepsStatusAndBodyAndRefusesAnEmptyBody()
	{
		SimpleHttpResponse response = new SimpleHttpResponse(200, "<ok/>");
		assertEquals(200, response.getStatus());
		assertEquals("<ok/>", response.getResponse());
		// Both an empty and a null body are rejected, whatever the status.
		assertThrows(IllegalArgumentException.class, () -> new SimpleHttpResponse(200, ""));
		assertThrows(IllegalArgumentException.class, () -> new SimpleHttpResponse(500, null));
	}

	@Test
	void requestsCarryTextAndProperties()
	{
		SimpleHttpRequest get = new SimpleHttpRequest("a=1&b=2");
		assertEquals("a=1&b=2", get.getRequest());
		assertEquals(HttpRequest.GET_METHOD, get.getRequestMethod());
		// A plain request does not ask for its text to be masked in the log.
		assertFalse(get.isAnonymousLogging());
		get.addBasicAuthenticationInformation("user", "pass");
		// The Authorization property holds the Basic scheme followed by the Base64 form of user
		// and password joined by a colon.
		assertEquals("Basic dXNlcjpwYXNz", get.getRequestProperties().getProperty("Authorization"));

		SOAPRequest soap = new SOAPRequest("urn:login", "<login/>");
		assertEquals(HttpRequest.POST_METHOD, soap.getRequestMethod());
		// A SOAP request is a POST with a text/xml content type, and it carries its action as the
		// SOAPAction property.
		assertEquals("text/xml", soap.getRequestProperties().getProperty(HttpContentConstant.CONTENT_TYPE));
		assertEquals("urn:login", soap.getRequestProperties().getProperty("SOAPAction"));
		// The no-argument SOAP request sets neither an action nor a body.
		assertNull(new SOAPRequest().getRequestProperties().getProperty("SOAPAction"));
		assertNull(new SOAPRequest().getRequest());
	}

	@Test
	void soapRequestCanHideATokenFromTheLog()
	{
		// The anonymous subclass overrides the namespace prefix and the anonymous-request hook so
		// that the password element is masked in the logged copy.
		SOAPRequest login = new SOAPRequest("urn:login", "<s:login><s:user>bob</s:user><s:password>secret</s:password></s:login>")
		{
			@Override
			protected String getNamespace()
			{
				return "s:";
			}

			@Override
			protected String createAnonymousRequest(String req)
			{
				return replaceToken(req, "password");
			}
		};
		assertTrue(login.isAnonymousLogging());
		// Only the text inside the prefixed password element is replaced, here with six asterisks,
		// while the user element stays readable.
		assertEquals("<s:login><s:user>bob</s:user><s:password>******</s:password></s:login>", login.getAnonymousRequest());
		// Masking touches only the logged copy, so the request text itself still holds the real
		// password.
		assertTrue(login.getRequest().contains("secret"));
		// When the start and end tags are not found, the text comes back unchanged.
		assertEquals("<a>x</a>", login.replaceData("<a>x</a>", "<b>", "</b>"));
		// An end tag that comes before the start tag also leaves the text unchanged.
		assertEquals("</a><a>", login.replaceData("</a><a>", "<a>", "</a>"));
	}
}
