package torvatra.net;

/**
 * The xml content handler.<br>
 * Handles an input stream as String.
 */
public class XMLContentHandler extends SimpleContentHandler
{
	/** The trace id. */
	private static final long serialVersionUID = 3258408413557241138L;

	/**
	 * The constructor.
	 * Uses default encoding (utf-8).
	 */
	public XMLContentHandler()
	{
		// Behaves exactly like SimpleContentHandler, with UTF-8 as the default encoding.
		super();
	}

	/**
	 * The constructor.
	 * @param encoding the encoding name (e.g. "UTF-8")
	 */
	public XMLContentHandler(String encoding)
	{
		super(encoding);
	}

}
