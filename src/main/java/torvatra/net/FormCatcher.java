package torvatra.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.parser.ParserDelegator;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.parser.language.html.AbstractParserCallback;
import torvatra.util.KeyValueHolder;

/**
 * Parses form-data from url.
 */
public class FormCatcher
{
  /** The static logger instance. */
  private static Logger log = Logger.getLogger(FormCatcher.class);
  
  /** Temporary instance. */
  private static Reference<FormCatcher> ref;

  /**
   * Constructor.
   */
  private FormCatcher()
  {
    // nothing todo
  }
  
  /**
   * Gets the singleton instance.
   * @return the instance
   */
  public synchronized static FormCatcher getInstance()
  {
    // The instance is held only weakly, so it may be collected between calls and a fresh one
    // created. Synchronization keeps two callers from creating it at once.
    FormCatcher instance = null;
    if (ref != null)
    {
      instance = ref.get();
    }
    if (instance == null)
    {
      instance = new FormCatcher();
      ref = new WeakReference<FormCatcher>(instance);
    }
    return instance;
  }
  
  /**
   * Gets the form data.
   * @param logInfo the log informations. 
   * @param url the url to the site.
   * @return the list of form data.
   * @throws UnknownHostException if host could not found.
   * @throws CommunicationException if general communication problems.
   * @throws CommunicationAccessException if communication access problems.
   * @throws MalformedURLException if urls could not be parsed.
   */
  public List<FormData> catchForms(LogInformation logInfo, String url) throws UnknownHostException, CommunicationException, CommunicationAccessException, MalformedURLException
  {
    // Send request
    HttpProxyServer proxyServer = getProxyServer(url);
    // The request is a POST with an empty body; the forms are read from the page in its reply.
    HttpRequest request = new PostHttpRequest("");
    // A browser-like agent string is sent because some servers vary the page by agent.
    request.addRequestProperties("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)");
    HttpResponse response = proxyServer.send(request);
    
    return parseForms(logInfo, response);
  }
  
  /**
   * Parses the response message.
   * @param logInfo the log information
   * @param response the response
   * @return the found forms.
   */
  protected List<FormData> parseForms(LogInformation logInfo, HttpResponse response)
  {
    String msg = (String)response.getResponse();
    HTMLCallbackHandler handler = new HTMLCallbackHandler(logInfo);
    try {
      Reader reader = new BufferedReader(new StringReader(msg));
      // Passing true ignores any charset directive in the page, because the text is already
      // decoded.
      new ParserDelegator().parse(reader, handler, true);
    } catch (IOException e) {
      // A parse error is only logged, and the forms collected up to that point are still returned.
      log.error(logInfo, "Could not parse content!", e);
    }
    return handler.getForms();
  }
  
  /**
   * Gets a proxy for the given url.
   * @param url the url
   * @return the proxy
   * @throws MalformedURLException if urls could not be parsed.
   * @throws UnknownHostException if host could not found.
   */
  protected HttpProxyServer getProxyServer(String url) throws MalformedURLException, UnknownHostException
  {
    URL u = new URL(url);
    // A URL without a port gets 80, or 443 for https, written into it explicitly.
    if (u.getPort() < 0)
    {
      int port = 80;
      if ("https".equalsIgnoreCase(u.getProtocol()))
      {
        port = 443; 
      }
      u = new URL(u.getProtocol(), u.getHost(), port, u.getFile());
    }
    return new HttpProxyServer(u);
  }
  
  /**
   * Form data.
   */
  public class FormData
  {
    /** The form data, a key/value pair of input data.*/
    Map<String, List<String>> inputData = new HashMap<String, List<String>>();
    
    /** List of selection. */
    List<String> currentSelection = null; 
    
    /**
     * Constructor.
     * @param name the form name
     */
    public FormData(String name) 
    {
    }
    
    /**
     * Adds a new input value.
     * @param key the key
     * @param value the value
     */
    public void add(String key, String value)
    {
      // Repeated keys collect all their values in order, as when several inputs share a name.
      List<String> values = null;
      
      if (inputData.containsKey(key)) 
      {
        values = inputData.get(key);
      }
      
      if (values == null) 
      {
        values = new ArrayList<String>();
      }
      
      values.add(value);
      
      inputData.put(key, values);
    }
    
    /**
     * Updates a input value.
     * @param key the key
     * @param value the value
     */
    public void update(String key, String value)
    {
      if (!inputData.containsKey(key)) 
      {
        add(key, value);
      }
      else
      {
        // Replaces every value of the key with the single new one.
        List<String> values = new ArrayList<String>();
        values.add(value);
        inputData.put(key, values);
      }
    }
    
    /**
     * Removes a input value.
     * @param key the key
     */
    public void remove(String key)
    {
      inputData.remove(key);
    }
    
    /**
     * Adds a select switch to the data.
     * @param key the key
     */
    public void addSelect(String key)
    {
      // Starts the list that later addSelectOption calls fill. A second select with the same key
      // replaces the first one's list.
      currentSelection = new ArrayList<String>();
      inputData.put(key, currentSelection);
    }
    
    /**
     * Adds the select option.
     * @param value the select option
     */
    public void addSelectOption(String value)
    {
      // An option outside a select, e.g. in a datalist, has no selection to go to and is skipped.
      if (currentSelection != null)
      {
        currentSelection.add(value);
      }
    }
    
    /**
     * Builds the query string of the form, choosing the matching value of each key.
     * @param param the values to choose
     * @return the query string
     */
    public String toExternalForm(String[] param)
    {
      StringBuffer result = new StringBuffer();
      int posSwitch = 0;
      
      // Keys come out in hash order, not page order.
      Iterator<String> it = inputData.keySet().iterator();
      while(it.hasNext())
      {
        String key = it.next();
        List<String> value = inputData.get(key);
        
        if (result.length() > 0)
        {
          result.append("&");
        }
        
        result.append(URLEncoder.encode(key, StandardCharsets.UTF_8));
        
        // A key without a value list is written bare, without "=".
        if (value != null)
        {
          result.append("=");
          // Every key with a value list must be resolved by param[posSwitch]; otherwise an
          // IllegalArgumentException is thrown.
          if (param != null && param.length > posSwitch && param[posSwitch] != null)
          {
            boolean found = false;
            
            Iterator<String> jt = value.iterator();
            while (jt.hasNext())
            {
              // Both sides are trimmed and compared ignoring case, and every match is appended,
              // e.g. values "a" and "A" with parameter "a" give "aA".
              String val = ("" + jt.next()).trim();
              if (param[posSwitch].trim().equalsIgnoreCase(val))
              {
                found = true;
                result.append(URLEncoder.encode(val, StandardCharsets.UTF_8));
              }
            }
            
            if (!found)
            {
              throw new IllegalArgumentException("Invalid parameter " + param[posSwitch] + ", could not resolve switch of key " + key);
            }
            // the next key with a value list takes the next parameter
            posSwitch++;
          }
          else
          {
            throw new IllegalArgumentException("Not enough parameters, could not resolve switch of key " + key);            
          }
        }
      }
      
      return result.toString();
    }
    
    /**
     * Gets the string representation.
     * @return the string rep.
     */
    public String toString()
    {
      StringBuffer result = new StringBuffer();
      result.append("FormData:\n");
      Iterator it = inputData.keySet().iterator();
      while (it.hasNext())
      {
        String key = (String)it.next();
        Object value = inputData.get(key);

        result.append("    ");
        result.append(key);
        
        if (value != null)
        {
          result.append("=");
          // Lists are shown as { v1 | v2 }; null elements appear as "null".
          if (value instanceof List)
          {
            result.append("{ ");
            StringBuffer joined = new StringBuffer();
            Iterator jt = ((List)value).iterator();
            while (jt.hasNext())
            {
              if (joined.length() > 0)
              {
                joined.append(" | ");
              }
              joined.append("" + jt.next());
            }
            result.append(joined);
            result.append(" }");
          }
          else
          {
            result.append("" + value);
          }
        }
        result.append("\n");
      }
      return result.toString();
    }
  }
  
  /**
   * Parser callback implementation for HTML.
   */
  @SuppressWarnings("unchecked")
  class HTMLCallbackHandler extends AbstractParserCallback
  {
    /** the logger instance. */
    private Logger logger = Logger.getLogger(CallbackHandler.class);

    /** the found forms */
    private List<FormData> forms = new ArrayList<FormData>();
    
    /**
     * Constructor.
     * @param logInfo the logger information.
     */
    public HTMLCallbackHandler(LogInformation logInfo)
    {
      super(logInfo);
    }

    /**
     * Gets the logger.
     * @see torvatra.parser.language.html.AbstractParserCallback#getLogger()
     * @return the logger
     */
    protected Logger getLogger()
    {
      return logger;
    }
      
    /**
     * Adds start tag value.
     * @see javax.swing.text.html.HTMLEditorKit.ParserCallback#handleStartTag(javax.swing.text.html.HTML.Tag, javax.swing.text.MutableAttributeSet, int)
     * @param tag the tag
     * @param attributes the tag attributes
     * @param position the position
     */
    @Override
    public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int position)
    {
      super.handleStartTag(tag, attributes, position);
      // The parent's handling runs first, then the tag is recorded.
      addTag(tag, attributes, position);
    }
    
    /**
     * Adds tag value.
     * @see javax.swing.text.html.HTMLEditorKit.ParserCallback#handleSimpleTag(javax.swing.text.html.HTML.Tag, javax.swing.text.MutableAttributeSet, int)
     * @param tag the tag
     * @param attributes the tag attributes
     * @param position the position
     */
    @Override
    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int position)
    {
      super.handleSimpleTag(tag, attributes, position);
      addTag(tag, attributes, position);
    }
    
    /**
     * Determine if the tag event should be filtered out. If true is returned, the tag event will be ignored.
     * @param tag the form tag.
     * @return true if it should be filtered, otherwise false.
     */
    @Override
    public boolean filter(HTML.Tag tag)
    {
      // Only form, input, select and option tags reach the rest of addTag.
      if (!HTML.Tag.FORM.equals(tag) && !HTML.Tag.INPUT.equals(tag) &&
          !HTML.Tag.SELECT.equals(tag) && !HTML.Tag.OPTION.equals(tag))
      {
        return true;
      }
      return false;
    }
    
    /**
     * Gets the forms.
     * @return the forms
     */
    public List<FormData> getForms()
    {
      return forms;
    }
    
    /**
     * Adds the tag.
     * @param tag the tag
     * @param attributes the attributes.
     * @param position the position.
     */
    private void addTag(HTML.Tag tag, MutableAttributeSet attributes, int position)
    {
      if (filter(tag)) 
      {
        return;
      }
      
      // Each form tag opens a new FormData, and later fields go to the most recent one.
      if (HTML.Tag.FORM.equals(tag))
      {
        KeyValueHolder holder = getParameter(attributes);
        forms.add(new FormData((String)holder.getKey()));
      }      
      else if (HTML.Tag.INPUT.equals(tag))
      {
        KeyValueHolder holder = getParameter(attributes);
        // Inputs without a name, or appearing before any form, are skipped.
        if (holder.getKey() != null && !forms.isEmpty())
        {
          forms.get(forms.size() - 1).add((String)holder.getKey(), (String)holder.getValue());
        }
      }
      else if (HTML.Tag.SELECT.equals(tag))
      {
        KeyValueHolder holder = getParameter(attributes);
        if (!forms.isEmpty())
        {
          forms.get(forms.size() - 1).addSelect((String)holder.getKey());
        }
      }
      else if (HTML.Tag.OPTION.equals(tag))
      {
        KeyValueHolder holder = getParameter(attributes);
        // The holder is null only when the tag had no attribute set.
        if (holder != null && !forms.isEmpty())
        {
          // The option's value attribute may be null and is added as it is.
          forms.get(forms.size() - 1).addSelectOption((String)holder.getValue());
        }
      }
    }
    
    /**
     * Gets possible parameters by the given input tag.
     * @param attributes the attributes
     * @return key/values.
     */
    private KeyValueHolder getParameter(MutableAttributeSet attributes)
    {
      // Null only for null attributes; otherwise key and value may each be null.
      KeyValueHolder holder = null;
      
      if (attributes != null)
      {
        Object key = null;
        Object value = null;
        
        if (attributes.getAttribute(HTML.Attribute.NAME) != null)
        {
          key = attributes.getAttribute(HTML.Attribute.NAME);
        }
        if (attributes.getAttribute(HTML.Attribute.VALUE) != null)
        {
          value = attributes.getAttribute(HTML.Attribute.VALUE);
        }
        holder = new KeyValueHolder(key, value);
      }
      return holder;
    }
  }
}
