package torvatra.net;

/**
 * The simple SOAP message handler.<br>
 * This is a classical post-message request.
 * It allows to post a xml string to the server, using a default content type of text/xml.
 * It is also possible to pass a SOAPAction property.
 */
public class SOAPRequest extends AbstractHttpRequest
{
	/** The begin tag prefix token. */
	protected static final char BEGINTAG = '<';

	/** The end tag postfix token. */
	protected static final char ENDTAG = '>';

	/**
	 * The constructor.
	 * @param action the SOAP action to pass
	 * @param request The SOAP request string
	 */
	public SOAPRequest(String action, String request)
	{
		setRequestMethod(POST_METHOD);
		addRequestProperties("Content-Type", "text/xml");
		// A null or empty action leaves out the SOAPAction header. The Content-Type is always
		// text/xml.
		if ((action != null) && (action.length() > 0))
		{
			addRequestProperties("SOAPAction", action);
		}
		
		setRequest(request);
	}

	/**
	 * The constructor.
	 * The default implementation uses the content type text/xml.
	 */
	public SOAPRequest()
	{
		// The request stays null until it is set later.
		this(null, null);
	}

	/**
	 * Transforms the request string.
	 * Places all data for a token between demilimiters.
	 * e.g. the request
	 * <tag1>
	 *    Hello world !
	 * </tag1>
	 * with the given token "tag1" will be replaced to
	 * <tag1>
	 *    ************************
	 * </tag1>
	 * @param req the request string
	 * @return The (possible) modified request string
	 */
	protected String createAnonymousRequest(String req)
	{
		// nothing to do per default
		return req;
	}

	/**
	 * Gets the SOAP format namespace. e.g. "abs:". 
	 * By default the namespace is empty.
	 * 
	 * @return the SOAP format namespace
	 */
	protected String getNamespace()
	{
		return "";
	}

	/**
	 * Creates a start token.
	 * Encloses the namespace and token name with BEGINTAG and ENDTAG.
	 * 
	 * @param tokenName the token name
	 * @return the start token
	 * @see #getNamespace()
	 */
	protected String createStartToken(String tokenName)
	{
		return BEGINTAG + getNamespace() + tokenName + ENDTAG;
	}

	/**
	 * Creates a end token.
	 * Encloses the namespace and token name with "&lt;/" and ENDTAG.
	 * 
	 * @param tokenName the token name
	 * @return the end token
	 * @see #getNamespace()
	 */
	protected String createEndToken(String tokenName)
	{
		return "</" + getNamespace() + tokenName + ENDTAG;
	}

	/**
	 * Gets the replacement string.
	 * @param req the request string
	 * @param tokenName the token name
	 * @return the replacement string
	 * @see #replaceData(String, String, String)
	 */
	protected String replaceToken(String req, String tokenName)
	{
		return replaceData(req, createStartToken(tokenName), createEndToken(tokenName));
	}

	/**
	 * Gets the replacement string.
	 * @param req the request string
	 * @param startToken the start token
	 * @param endToken the end token
	 * @return the replacement string
	 */
	protected String replaceData(String req, String startToken, String endToken)
	{
		String message = req;
		if ((req == null) || (req.length() == 0))
		{
			return req;
		}

		if ((startToken == null) || (startToken.length() == 0))
		{
			return req;
		}
		
		if ((endToken == null) || (endToken.length() == 0))
		{
			return req;
		}
		
		// Only the first start token and the first end token are used. The end token is searched
		// from the beginning of the string, not after the start token.
		int fromPos = message.indexOf(startToken);
		if (fromPos == -1)
		{
			// nothing to replace
			return message;
		}
		
		int toPos = message.indexOf(endToken);
		if (toPos == -1)
		{
			// nothing to replace
			return message;
		}
		
		// Example: "<a>Hi</a>" with "<a>" and "</a>" gives 5 - 0 - 3 = 2, so the result is
		// "<a>**</a>". A negative length means the end token comes before the start content, and
		// the text is returned unchanged.
		int len = toPos - fromPos - startToken.length();
		if (len < 0)
		{
			// nothing to do!
			return message;
		}
		
		StringBuffer replaceString = new StringBuffer();
		for (int i = 0; i < len; i++)
		{
			replaceString.append('*');
		}
		
		String firstPart = message.substring(0, fromPos + startToken.length());
		String lastPart = message.substring(toPos);

		message = firstPart + replaceString + lastPart;
		return message;
	}

}
