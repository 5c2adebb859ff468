package torvatra.net;

import java.net.URL;

/**
 * The https URL stream handler: opens real connections through the JDK's own handler (see
 * {@link HttpURLStreamHandler}); default port 443.
 */
public class HttpsURLStreamHandler extends HttpURLStreamHandler
{
	/** The current version. */
	public static final String VERSION = "$Revision: 1.0 $";

	/** A URL that carries the JDK's https handler. */
	private static final URL JDK_HTTPS_URL = jdkURL("https");

	/**
	 * Creates the https handler.
	 */
	public HttpsURLStreamHandler()
	{
		super(JDK_HTTPS_URL, 443);
	}
}
