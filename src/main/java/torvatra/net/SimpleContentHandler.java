package torvatra.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * The simple content handler.<br>
 * Handles an input stream as String.
 */
public class SimpleContentHandler extends AbstractContentHandler
{
	/** The trace id. */
	private static final long serialVersionUID = 3258410616908624181L;

	/** The encoding. */
	private String encoding;

	/**
	 * The constructor.
	 */
	public SimpleContentHandler()
	{
		this.encoding = "UTF-8";
	}

	/**
	 * The constructor.
	 * @param encoding the encoding name
	 */
	public SimpleContentHandler(String encoding)
	{
		this.encoding = encoding;
	}

	/**
	 * Gets the content of the given stream.
	 * 
	 * @param istream the data stream.
	 * @return The content object.
	 * @throws IOException if a read error occure.
	 */
	public Object getContent(InputStream istream) throws IOException
	{
		// read the content
		InputStreamReader reader;
		// A null encoding falls back to the platform default charset when reading.
		if (encoding == null)
		{
			reader = new InputStreamReader(new BufferedInputStream(istream));
		}
		else
		{
			reader = new InputStreamReader(new BufferedInputStream(istream), encoding);
		}
	
        //get string format (the input)
        StringBuffer buf = new StringBuffer();

		char[] buffer = new char[64000];
        int count = -1;
        // Reads until end of stream in chunks of up to 64000 chars. The stream is not closed here.
        while ((count = reader.read(buffer)) != -1)
        {
            buf.append(buffer, 0, count);
        }
        
        return buf.toString();
	}

	/**
	 * Set the content to the given stream.
	 * 
	 * @param os the stream
	 * @param str the content 
	 * @throws IOException if a write error occure.
	 */
	public void putContent(OutputStream os, Object str) throws IOException
	{
		// write the content to the stream; as when reading, a null encoding means the platform default
		OutputStreamWriter out = (encoding == null) ? new OutputStreamWriter(os) : new OutputStreamWriter(os, encoding);
		// Only String and StringBuffer are accepted; any other type, such as StringBuilder, throws
		// IOException.
		if (str instanceof String)
		{
			out.write((String)str, 0, ((String)str).length());
		}
		else if (str instanceof StringBuffer)
		{
			StringBuffer stb = (StringBuffer)str;
			int len = stb.length();
			char[] buffer = new char[len];
			stb.getChars(0, len, buffer, 0);
			
			out.write(buffer, 0, len);
		}
		else
		{
			throw new IOException("Unknown content format!");
		}
		// The writer is flushed, not closed, so the caller's stream stays open.
		out.flush();
	}

}
