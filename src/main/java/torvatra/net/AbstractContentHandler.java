package torvatra.net;

import java.io.Serializable;

/**
 * The base of the content handlers: reads content from a stream and writes it to one.
 */
public abstract class AbstractContentHandler implements Serializable
{
	/** The current version. */
	public static final String VERSION = "$Revision: 1.0 $";

	/** The trace id. */
	private static final long serialVersionUID = 1L;
}
