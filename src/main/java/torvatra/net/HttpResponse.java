package torvatra.net;

/** This interface gives the definition of a http response. */
public interface HttpResponse
{

  /**
   * Returns the response status code. E.g. <code>HttpURLConnection.HTTP_OK</code>
   * 
   * @return the status code
   */
  public int getStatus();

  /**
   * Returns the response data.
   * 
   * @return the response data (Object of {@link String} or {@link torvatra.util.ByteArray})
   */
  public Object getResponse();

}
