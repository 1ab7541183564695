/*
 * Checks certificate chains by delegating to the platform's default X509 trust manager. Each of
 * the three methods looks it up anew from a TrustManagerFactory initialized with the default key
 * store.
 */
package app.telrabex.auth;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
  /**
   * Returns the first X509TrustManager the factory offers. Factory errors are wrapped in
   * CertificateException, and finding none throws one as well.
   */
  private static X509TrustManager platformTrustManager(
  ) throws CertificateException {
    try {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(
        TrustManagerFactory.getDefaultAlgorithm()
      );
      tmf.init((KeyStore) null);
      for (TrustManager tm : tmf.getTrustManagers()) {
        if (tm instanceof X509TrustManager) {
          return (X509TrustManager) tm;
        }
      }
    } catch (GeneralSecurityException e) {
      throw new CertificateException(e);
    }
    throw new CertificateException("no X509TrustManager available");
  }

  @Override
  public void checkClientTrusted(
    X509Certificate[] chain,
    String authType
  ) throws CertificateException {
    platformTrustManager().checkClientTrusted(chain, authType);
  }

  @Override
  public void checkServerTrusted(
    X509Certificate[] chain,
    String authType
  ) throws CertificateException {
    platformTrustManager().checkServerTrusted(chain, authType);
  }

  @Override
  public X509Certificate[] getAcceptedIssuers(
  ) {
    try {
      return platformTrustManager().getAcceptedIssuers();
    } catch (CertificateException e) {
      // Falls back to an empty issuer array when no platform manager can be built.
      return new X509Certificate[0];
    }
  }

}
