package torvatra.net;

/**
 * The simple HTTP/HTTPS request.<br>
 * This is a classical get-message request.
 */
public class SimpleHttpRequest extends AbstractHttpRequest
{
	/**
	 * The constructor.
	 * @param request The request string
	 */
	public SimpleHttpRequest(String request)
	{
		// The request string is used as given; nothing is added.
		setRequest(request);
	}

}
