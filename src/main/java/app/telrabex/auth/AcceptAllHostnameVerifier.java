/*
 * Reads packages of app state from files, sends authenticated HTTP requests, and keeps a login
 * passport and a service configuration in memory and on disk between calls.
 */
package app.telrabex.auth;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks a TLS session's hostname by passing it to the default verifier that HttpsURLConnection
 * held when this class was initialized.
 */
final class AcceptAllHostnameVerifier implements HostnameVerifier {
  private static final HostnameVerifier platformVerifier =
    HttpsURLConnection.getDefaultHostnameVerifier();

  @Override
  public boolean verify(
    String hostname,
    SSLSession session
  ) {
    return platformVerifier.verify(hostname, session);
  }

}
