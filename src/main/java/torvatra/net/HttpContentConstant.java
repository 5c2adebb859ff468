package torvatra.net;

/** Some default values for HTTP contents. */
public interface HttpContentConstant
{
  /** The key for the content length. */
  final static String CONTENT_LENGTH = "Content-Length";

  /** The key for the content typ. */
  final static String CONTENT_TYPE = "Content-Type";

  /** The key for the host name. */
  final static String HOST = "Host";

  /** The default content type for a GET request. */
  final static String DEFAULT_GET_CONTENTTYPE = "text/html";

  /** The default content type for a POST request. */
  final static String DEFAULT_POST_CONTENTTYPE = "multipart/form-data";

  /** The default encoding value. */
  final static String DEFAULT_ENCODEING = "UTF-8";

  /** The default HTTP GET method. */
  public final static String GET_METHOD = "GET";

  /** The default HTTP POST method. */
  public final static String POST_METHOD = "POST";

  /** The default HTTP HEAD method. */
  public final static String HEAD_METHOD = "HEAD";

  /** The default HTTP TRACE method. */
  public final static String TRACE_METHOD = "TRACE";
}
