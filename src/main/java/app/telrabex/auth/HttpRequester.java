/*
 * Posts one HttpExchange to a URL and writes the status, message, headers and UTF-8 body back into
 * it, or stores the exception and reports false. The response code is read after the body is
 * flushed, which completes the request. The finally block releases streams and connection and,
 * when debuggable, logs the exchange even on failure.
 */
package app.telrabex.auth;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

// sends one HttpExchange over HTTP(S) with the platform's normal certificate and host checks
/*package*/ class HttpRequester {
  /**
   * Milliseconds, applied separately to connecting and to each read, not to the whole exchange.
   */
  private static final int TIMEOUT = 30000;

  /**
   * Returns false when the exchange could not be carried out (the throwable is set); any HTTP
   * status counts as carried out. Response header names are lower-cased.
   */
  public static boolean execute(
    String url,
    HttpExchange exchange,
    boolean debuggable
  ) {
    HttpURLConnection conn = null;
    InputStream in = null;
    OutputStream out = null;
    try {
      conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setConnectTimeout(TIMEOUT);
      conn.setReadTimeout(TIMEOUT);
      conn.setUseCaches(false);
      if (exchange.hasHeaders()) {
        for (Map.Entry<String, String> e : exchange.getHeaders().entrySet()) {
          conn.setRequestProperty(e.getKey(), e.getValue());
        }
      }
      // Set after the custom headers, so it replaces any Content-Type given among them.
      if (exchange.getContentType() != null) {
        conn.setRequestProperty("Content-Type", exchange.getContentType());
      }
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      out = conn.getOutputStream();
      if (exchange.hasRawPostData()) {
        out.write(exchange.getRawPostData());
      }
      out.flush();

      exchange.setResponseCode(conn.getResponseCode());
      exchange.setResponseMessage(conn.getResponseMessage());
      Map<String, List<String>> headers = new TreeMap<String, List<String>>();
      for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
        // The status line comes back under a null key, which TreeMap's natural ordering cannot
        // hold; names that differ only in case collapse into one entry.
        if (e.getKey() != null) {
          headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
        }
      }
      exchange.setResponseHeaders(headers);
      in = (exchange.getResponseCode() >= 400) ? conn.getErrorStream() : conn.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int read;
      // getErrorStream can return null for an error without a body; the body is then empty.
      while (in != null && (read = in.read(buffer)) != -1) {
        body.write(buffer, 0, read);
      }
      exchange.setResponseBody(body.toString("UTF-8"));
      return true;
    } catch (Exception e) {
      exchange.setThrowable(e);
      return false;
    } finally {
      IoUtils.closeOutput(out);
      IoUtils.closeInput(in);
      if (conn != null) {
        conn.disconnect();
      }
      if (debuggable) {
        Log.d("HttpRequester", url + "\r\n" + exchange.describe());
      }
    }
  }
}
