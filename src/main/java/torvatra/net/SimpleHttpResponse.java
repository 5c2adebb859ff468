package torvatra.net;

/**
 * The simple HTTP/HTTPS response.<br>
 * This is a simple implementation which contains only the anonymous response string.
 * 
 * @version $Revision: 1.4 $
 */
public class SimpleHttpResponse implements HttpResponse
{
	// === constants =====

	/** The current version. */
	public static final String VERSION = "$Revision: 1.4 $";

	// === members =====

	/** The raw response. */
	private String rawResponse;

	/** The status. */
	private int status;

	/**
	 * The constructor.
	 * @param status The request status
	 * @param response The response string
	 */
	public SimpleHttpResponse(int status, String response)
	{
		// A null or empty response is rejected. The status is stored without a range check.
		if ((response == null) || (response.length()==0))
		{
			throw new IllegalArgumentException("Not a vaild response!");
		}
		
        this.status = status;
        this.rawResponse = response;
	}

	/**
     * Returns the HTTP status code of a server's respones.
     *
     * @return  the status code.
     */
	public int getStatus()
	{
		return status;
	}
	
	/**
	 * Gets the basic response.
	 * @return The anonymous response string, which results from the request being posted to a server.
	 */
	public Object getResponse()
	{
		return rawResponse;
	}

	/**
	 * Gets the response.
	 * @return The anonymous response string, which results from the request being posted to a server.
	 */
	public String toString()
	{
		return rawResponse;
	}
}
