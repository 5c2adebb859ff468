package torvatra.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

	/**
	 * Gets the content of the given stream.
	 * 
	 * @param istream the data stream.
	 * @return The content object.
	 * @throws IOException if a read error occurs.
	 */
	public abstract Object getContent(InputStream istream) throws IOException;

	/**
	 * Writes the content to the given stream.
	 * 
	 * @param os the stream
	 * @param content the content
	 * @throws IOException if a write error occurs.
	 */
	public abstract void putContent(OutputStream os, Object content) throws IOException;
}
