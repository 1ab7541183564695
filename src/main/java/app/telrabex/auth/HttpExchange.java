/*
 * Holds one HTTP request and its outcome. The caller sets the headers, content type and raw body,
 * and the response setters record the code, message, headers, body or a throwable. GbmoInterface
 * reads these back after HttpRequester.execute returns. describe renders every field as a text
 * dump split into CRLF-terminated sections.
 */
package app.telrabex.auth;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

/*package access*/ class HttpExchange {
  private String                    contentType;
  private Map<String, String>       headers;
  private Map<String, String>       postParams;
  private byte[]                    rawPostData;
  /**
   * Stays 0 until setResponseCode is called.
   */
  private int                       responseCode;
  private String                    responseBody;
  private Map<String, List<String>> responseHeaders;
  private String                    responseMessage;
  /**
   * Failure recorded for the exchange; GbmoInterface logs it when execute returns false.
   */
  private Throwable                 throwable;

  public String getContentType(
  ) {
    return contentType;
  }

  public Map<String, String> getHeaders(
  ) {
    return headers;
  }

  public Map<String, String> getPostData(
  ) {
    return postParams;
  }

  public byte[] getRawPostData(
  ) {
    return rawPostData;
  }

  public int getResponseCode(
  ) {
    return responseCode;
  }

  public String getResponseBody(
  ) {
    return responseBody;
  }

  public Map<String, List<String>> getResponseHeaders(
  ) {
    return responseHeaders;
  }

  public Throwable getThrowable(
  ) {
    return throwable;
  }

  /**
   * Null and empty header maps both count as no headers.
   */
  public boolean hasHeaders(
  ) {
    return (headers != null && headers.size() > 0);
  }

  /**
   * True when either the raw bytes or the form parameters are non-empty; a zero-length byte array
   * counts as no data.
   */
  public boolean hasData(
  ) {
    return (hasRawPostData() || hasPostData());
  }

  public boolean hasPostData(
  ) {
    return (postParams != null && postParams.size() > 0);
  }

  public boolean hasRawPostData(
  ) {
    return (rawPostData != null && rawPostData.length > 0);
  }

  public void setContentType(
    String ct
  ) {
    contentType = ct;
  }

  public void setHeaders(
    Map<String, String> hdr
  ) {
    headers = hdr;
  }

  public void setRawPostData(
    byte[] post
  ) {
    rawPostData = post;
  }

  public void setResponseCode(
    int rc
  ) {
    responseCode = rc;
  }

  public void setResponseBody(
    String rb
  ) {
    responseBody = rb;
  }

  public void setResponseHeaders(
    Map<String, List<String>> rh
  ) {
    responseHeaders = rh;
  }

  public void setResponseMessage(
    String rm
  ) {
    responseMessage = rm;
  }

  public void setThrowable(
    Throwable t
  ) {
    throwable = t;
  }

  /**
   * Emits sections in a fixed order, each between START and END marker lines; a null field leaves
   * its section empty. Header values, including authorization ones, appear verbatim.
   */
  public String describe(
  ) {
    StringBuilder result = new StringBuilder();
    
    result.append("---------- [START]HTTP Headers ----------")
      .append("\r\n");
    if (headers != null) {
      for(Map.Entry<String, String> e : headers.entrySet()) {
        result.append("[")
          .append(e.getKey())
          .append("]=")
          .append(e.getValue())
          .append("\r\n");
      }
    } 
    result.append("---------- [ END ]HTTP Headers ----------")
          .append("\r\n");
    
    result.append("---------- [START]POST Data")
      .append("\r\n");
    if (postParams != null) {
      for(Map.Entry<String, String> e : postParams.entrySet()) {
        result.append("[")
          .append(e.getKey())
          .append("]=")
          .append(e.getValue())
          .append("\r\n");
      }
    } 
    result.append("---------- [ END ]POST Data ----------")
          .append("\r\n");
    
    result.append("---------- [START]Raw POST Data")
      .append("\r\n");
    if (  rawPostData != null) {
      // The raw bytes are decoded with the platform default charset.
      result.append(new String(rawPostData))
        .append("\r\n");
    }
    result.append("---------- [ END ]Raw POST Data ----------")
          .append("\r\n");

    result.append("---------- [START]Content Type")
      .append("\r\n");
    if (contentType != null) {
      result.append(contentType)
        .append("\r\n");
    }
    result.append("---------- [ END ]Content Type ----------")
          .append("\r\n");

    // The code is printed even when it was never set, as 0.
    result.append("---------- [START]Reponse Code")
      .append("\r\n")
      .append("" + responseCode)
      .append("\r\n");
    result.append("---------- [ END ]Reponse Code ----------")
          .append("\r\n");

    
    result.append("---------- [START]Response Message")
      .append("\r\n");
    if (responseMessage != null) {
      result.append(responseMessage)
        .append("\r\n");
    }
    result.append("---------- [ END ]Response Message ----------")
          .append("\r\n");

    result.append("---------- [START]Response Headers")
      .append("\r\n");
    if (responseHeaders != null) {
      for(Map.Entry<String, List<String>> e : responseHeaders.entrySet()) {
        result.append("[")
          .append(e.getKey())
          .append("]=");
        // Several values of one header share a line, each followed by a semicolon.
        for(String s : e.getValue()) {
          result.append(s)
            .append(";");
        }
        result.append("\r\n");
      }
    }
    result.append("---------- [ END ]Response Headers ----------")
          .append("\r\n");

    result.append("---------- [START]Response Contents")
      .append("\r\n");
    if (responseBody != null) {
      result.append(responseBody)
        .append("\r\n");
    }
    result.append("---------- [ END ]Response Contents ----------")
          .append("\r\n");

    result.append("---------- [START]Throwable")
      .append("\r\n");
    if (throwable != null) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      // The full stack trace is written into a string, and its own line breaks end the section.
      throwable.printStackTrace(pw);
      String stackTrace = sw.getBuffer().toString();
      result.append(stackTrace);
    }
    result.append("---------- [ END ]Throwable ----------")
          .append("\r\n");

    String strResult = result.toString();
    return strResult;
  }
}
