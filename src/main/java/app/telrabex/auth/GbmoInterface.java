/*
 * Runs login and service requests against endpoints listed in a cached service configuration, and
 * keeps a login signature (passport plus login-type bits) between calls. Each public call loads
 * state through loadState, which lazily reads GBSignature.xml and GBService.xml from the app's
 * files into the two static fields. downloadServiceConfig seeds GBService.xml from the assets and
 * forces a reload. doRequest picks an Authorization or passport header, adds device headers, and
 * sends the request through HttpRequester. It may then replace the stored config with a newer one
 * from the response and save a new passport. Results are small int codes rather than exceptions.
 */
package app.telrabex.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class GbmoInterface {
  /**
   * Cached result of isDebuggable; null until the first call reads the package flags.
   */
  private static Boolean debuggable;

  /**
   * Shared config set by loadState and set back to null when loading fails; doRequest swaps in a
   * newer one after saving it.
   */
  private static ServiceConfig serviceConfig;

  /**
   * Shared signature loaded by loadState; it starts with login type 1 and no passport when no
   * GBSignature.xml exists.
   */
  private static LoginSignature loginSignature;

  // copy the bundled GBService.xml from the assets into the app's files and reload it
  public static int downloadServiceConfig(
    Context context
  ) {
    InputStream  instream  = null;
    OutputStream outstream = null;
    try {
      instream = context.getAssets().open("GBService.xml");
      outstream = new FileOutputStream(
        context.getFileStreamPath("GBService.xml")
      );
      // Copies in 4096-byte chunks until read returns -1 at end of stream.
      byte[] buffer = new byte[4096];
      while (true) {
        int read = instream.read(buffer);
        if (read == -1) {
          break;
        }
        outstream.write(buffer, 0, read);
      }
      outstream.flush();
      // forceLoad true makes loadState reparse the fresh copy even when a config is already
      // cached.
      loadState(context, true);
    } catch (Exception e) {
      Log.w("GbmoInterface", "", e);
      // A failure while opening, copying or reloading returns the internal-error code 20; the
      // finally block still closes both streams.
      return 20;
    } finally {
      IoUtils.closeInput(instream);
      IoUtils.closeOutput(outstream);
    }
    return 1;
  }

  /**
   * Logs in with ID and password through doRequest, passing no GPIN script; storeSignature sets
   * bit 1 of the saved login type when a passport comes back.
   */
  public static int login(
    StringBuilder requestInfo,
    String servicekey,
    String id,
    String pass,
    boolean storeSignature,
    Context context
  ) {
    return doRequest(
      requestInfo, servicekey, true, id, pass, null, storeSignature, context
    );
  }

  // posts data with the stored passport to the endpoint registered under service key 99002
  public static int sendServiceRequest(
    StringBuilder requestInfo,
    String servicekey,
    String postData,
    Context context
  ) {
    if (loadState(context, false) != true) {
      return 20;
    }
    // A missing or empty passport gives 10, the same code as an unknown endpoint.
    if (!loginSignature.hasPassport()) {
      return 10;
    }

    // The URL comes from the fixed key 99002, while the caller's servicekey goes into the
    // X-Servicekey header.
    Endpoint ep = serviceConfig.findServiceKey("99002");
    if (ep == null) {
      return 10;
    }

    HttpExchange exchange = new HttpExchange();
    HashMap<String, String> headers = new HashMap<String, String>();

    putPassportHeader(context, headers, loginSignature);
    putEconnectHeader(context, headers, serviceConfig);
    putServiceKeyHeader(context, headers, servicekey);

    exchange.setHeaders(headers);
    exchange.setContentType("text/xml;charset=UTF-8");
    if (postData != null) {
      // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
      // declared content type.
      exchange.setRawPostData(postData.getBytes());
    }

    // A false return from execute maps to 30, and the recorded throwable is logged if there is
    // one.
    if (!HttpRequester.execute(ep.getUrl(), exchange, isDebuggable(context))) {
      if (exchange.getThrowable() != null) {
        Log.w("GbmoInterface", "", exchange.getThrowable());
      }
      return 30;
    }
    // Non-200 responses give 31 and leave requestInfo untouched.
    if (exchange.getResponseCode() != 200) {
      return 31;
    }

    // The body is appended, so any text already in requestInfo stays in front of it.
    requestInfo.append(exchange.getResponseBody());
    return 1;
  }

  private static int getLoginType(
    Context context
  ) {
    // When state can't be loaded, the error code 20 comes back in place of a login type.
    if (loadState(context, false)) {
      return loginSignature.getLoginType();
    }
    return 20;
  }

  static private String nullToEmpty(
    String str
  ) {
    return (str == null) ? "" : str;
  }

  static private String getAppVersion(
    Context context
  ) {
    // Stays null when the package lookup fails, and putEconnectHeader turns that into an empty
    // appver field.
    String    result = null;
    try {
      String packageName = context.getPackageName();
      PackageInfo packageInfo =
        context.getPackageManager()
          .getPackageInfo(packageName, 0);
      result = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // ignore
    }

    return result;
  }

  static private String extractPassport(
    HttpExchange exchange
  ) {
    String result = null;

    Map<String, List<String>> responseHeaders = exchange.getResponseHeaders();
    // The lookup uses the lower-case name, so it relies on the header map being keyed in lower
    // case or matching case-insensitively; with several values the first is taken.
    List<String> fields = responseHeaders.get("X-Set-Passport".toLowerCase());
    if (
      fields != null
      && fields.size() > 0
    ) {
      result = fields.get(0);
    }
    return result;
  }

  static private boolean isDebuggable(
    Context context
  ) {
    boolean result;
    // The flag is computed once and stored in the static field; later calls return it without
    // reading the context.
    if (debuggable == null) {
      result = false;
      PackageManager packageManager = context.getPackageManager();
      String packageName = context.getPackageName();
      int flags;
      try {
        ApplicationInfo appInfo =
          packageManager.getApplicationInfo(packageName, 0);
        flags = appInfo.flags;
        // Checks the FLAG_DEBUGGABLE bit; a failed lookup leaves result false, and that false is
        // cached as well.
        result = (flags & ApplicationInfo.FLAG_DEBUGGABLE) ==
          ApplicationInfo.FLAG_DEBUGGABLE;
      } catch(PackageManager.NameNotFoundException e) {
        // treated as not debuggable
      }
      debuggable = Boolean.valueOf(result);
      return result;
    }
    return debuggable.booleanValue();
  }

  // load GBSignature.xml and GBService.xml if necessary
  static private boolean loadState(
    Context context,
    boolean forceLoad
  ) {
    boolean ret = false;
    // The signature is read only while the field is null; if parsing the file fails, the field is
    // reset to null so a later call tries again.
    if (loginSignature == null) {
      final File loginSignatureFile =
        context.getFileStreamPath("GBSignature.xml");
      loginSignature = new LoginSignature();
      if (loginSignatureFile.exists()) {
        if (loginSignature.loadFromFile(loginSignatureFile) == false) {
          loginSignature = null;
          ret = true;
        }
      } 
      else
      {
        loginSignature.setLoginType(1);
      }
    }

    // The config is reparsed when nothing is cached or when forced; a parse failure or a missing
    // file leaves serviceConfig null.
    if (
      serviceConfig == null
      || forceLoad == true
    ) {
      serviceConfig = new ServiceConfig();
      try {
        if (!serviceConfig.parseXml(
          context.openFileInput("GBService.xml")
        )) {
          ret = true;
        }
      } catch (FileNotFoundException e) {
        Log.w("GbmoInterface", "", e);
        ret = true;
      }
      if (ret) {
        serviceConfig = null;
      }
    }

    // True only when neither the signature step nor the config step flagged a failure.
    return (ret != true);
  }

  /*
    return code:<br>
      1  : SUCCESS<br>
      10 : SERVICEKEY ERROR(NOT FOUND)<br>
      20 : INTERNAL ERROR<br>
      30 : COMMUNICATION ERROR<br>
      31 : HTTP ERROR(response_code != 200)<br>
  */
  private static int doRequest(
    StringBuilder requestInfo,
    String servicekey,
    boolean idLogin, // use ID/password login
    String id, // GBOOK ID
    String pass, // Password for the ID
    String script, // GPIN value
    boolean storeSignature,
    Context context
  ) {
    Integer result = 20;

    if (loadState(context, false) != true) {
      return result.intValue();
    }

    Endpoint ep = serviceConfig.findServiceKey(servicekey);
    if (ep == null) {
      result = 10;
      return result.intValue();
    }

    HttpExchange exchange = new HttpExchange();
    HashMap<String, String> headers = new HashMap<String, String>();

    // passport flag set by a previous login
    boolean loginTypeChecks =
      ((getLoginType(context) & 2) == 2);
    // Traced: without the passport flag, ID login sends the ID header even for null id or pass,
    // which go out as empty fields. With the flag set, it sends ID and password only when both are
    // non-null, and the stored passport otherwise. For example, login type 3 from an earlier
    // stored login plus a null pass gives the passport header.
    if (idLogin && (!loginTypeChecks || id != null && pass != null)) {
      // using ID/Password
      putIdAuthorization(context, headers, id, pass);
    } else if (!idLogin && (!loginTypeChecks || script != null)) {
      // using GPIN
      putPinAuthorization(context, headers, script);
    } else {
      // using Passport
      putPassportHeader(context, headers, loginSignature);
    }

    // The device header reads serviceConfig, so the version sent is the one cached before this
    // response is processed.
    putEconnectHeader(context, headers, serviceConfig);

    exchange.setHeaders(headers);

    if (HttpRequester.execute(ep.getUrl(), exchange, isDebuggable(context))) {
      if (exchange.getResponseCode() != 200) {
        result = 31;
      } else {
        // The response body must parse as a service config; if it doesn't, the result is 20 and no
        // passport is saved.
        ServiceConfig newConf = new ServiceConfig();
        if (!newConf.parseXmlString(exchange.getResponseBody())) {
          result = 20;
        } else {
          // Numeric versions compare as numbers, so "10" is taken as newer than "9"; other
          // versions compare as strings. The file is written before the cache is swapped, so a
          // failed save keeps the old config in memory.
          if (newConf.getVersion() != null) {
            // A negative compare means the response carries the newer version; an equal or older
            // version leaves the cached config in place.
            if (compareVersions(serviceConfig.getVersion(), newConf.getVersion())
                < 0) {
              // overwrite service key info when new
              if (!newConf.saveToFile(
                context.getFileStreamPath("GBService.xml"))) {
                result = 20;
                return result.intValue();
              } else {
                serviceConfig = newConf;
              }
            }
          }
          // log-in success, overwrite login signature info
          boolean bRet;

          // An absent or empty X-Set-Passport header leaves the stored signature unchanged in
          // memory and on disk, and the request still succeeds.
          String strNewPassport = extractPassport(exchange);
          boolean passportIsOK =
            (strNewPassport != null && strNewPassport.length() != 0);
          if (passportIsOK) {
            loginSignature.setPassport(strNewPassport);
            // Example: an ID login with a passport and storeSignature true gives 0|2|1 = 3.
            loginSignature.setLoginType(
              buildLoginType(idLogin, passportIsOK, storeSignature)
            );
            File f = context.getFileStreamPath("GBSignature.xml");
            // If this save fails, the result is 20 after the in-memory passport and login type
            // have already been updated.
            bRet = loginSignature.saveToFile(f);

            if (!bRet) {
              result = 20;
              return result.intValue();
            }
          }

          // Reached only after any needed config and signature saves have succeeded.
          requestInfo.append(exchange.getResponseBody());

          result = 1;
        }
      }
    } else {
      result = 30;
      if (exchange.getThrowable() != null) {
        Log.w("GbmoInterface", "", exchange.getThrowable());
      }
    }

    return result.intValue();
  }

  /**
   * Negative when current is older. When both parse as longs, "9" against "10" gives -1. Otherwise
   * it falls back to String.compareTo, where "1.2" against "1.10" is positive, so "1.10" is not
   * taken as newer.
   */
  private static int compareVersions(
    String current,
    String candidate
  ) {
    try {
      return Long.valueOf(current).compareTo(Long.valueOf(candidate));
    } catch (NumberFormatException e) {
      return current.compareTo(candidate);
    }
  }

  // 0: ID login, 4: other login; bit 2: passport received, bit 1: signature stored
  private static int buildLoginType(
    boolean idLogin,
    boolean hasPassport,
    boolean storeSignature
  ) {
    // Example: idLogin false with a passport and no storing gives 4|2 = 6.
    int type;
    if (idLogin) {
      type = 0;
    } else {
      type = 4;
    }

    if (hasPassport) {
      type |= 2;
    }

    if (storeSignature) {
      type |= 1;
    }
    return type;
  }


  private static void putPassportHeader(
    Context context, HashMap<String,String> headers, LoginSignature passport
  ) {
    // The "{0}" pattern with a String argument yields the string as it is, so a missing passport
    // is sent as an empty header value.
    headers.put(
      "X-Passport",
      MessageFormat.format(
        "{0}",
        nullToEmpty(passport.getPassport())
      )
    );
  }

  private static void putServiceKeyHeader(
    Context context,
    HashMap<String,String> headers,
    String serviceKey
  ) {
    // A null service key becomes an empty header value.
    headers.put(
      "X-Servicekey",
      MessageFormat.format(
        "{0}",
        nullToEmpty(serviceKey)
      )
    );
  }

  // account : GBOOK ID
  // password : Password
  static private void putIdAuthorization(
    Context context, HashMap<String,String> headers, String account, String password
  ) {
    // A null account or password is sent as an empty field, so the header keeps its full layout.
    headers.put(
      "Authorization",
      MessageFormat.format(
        "GBOOK ID={0};PASS={1};PIN=0",
        nullToEmpty(account),
        nullToEmpty(password)
      )
    );
  }

  // script : GPIN value
  static private void putPinAuthorization(
    Context context, HashMap<String,String> headers, String script
  ) {
    headers.put(
      "Authorization",
      MessageFormat.format(
        "GBOOK GPIN={0};PIN=1",
        nullToEmpty(script)
      )
    );
  }

  static private void putEconnectHeader(
    Context context, HashMap<String,String> headers, ServiceConfig gc
  ) {
    // Null values from the config, the locale or the package lookup are sent as empty fields.
    String gbmoversion = nullToEmpty(gc.getVersion());
    String model = Build.MODEL;;
    String sysver = nullToEmpty(android.os.Build.VERSION.RELEASE);
    Locale lc = Locale.getDefault();
    String lang = nullToEmpty(lc.getLanguage());
    String appver = nullToEmpty(getAppVersion(context));

    // device:Serial
    SharedPreferences pref =
      context.getSharedPreferences("com.melneren.econnect.preference", Context.MODE_PRIVATE);
    // A per-install identifier: the first time the preference is empty, a random UUID is generated
    // and stored with apply, and later headers reuse it.
    String device = pref.getString("_UUID_", "");
    if(device.equals("")){
      device = UUID.randomUUID().toString();
      SharedPreferences.Editor e = pref.edit();
      e.putString("_UUID_", device);
      e.apply();
    }

    String econnectFormat =
      "ver={0};Device=Android {1};Serial={2};sysver=Android {3};lang={4};appver={5}";
    // Example: version 5, model M, release R, language en and app version 1.0 give
    // ver=5;Device=Android M;Serial=<uuid>;sysver=Android R;lang=en;appver=1.0.
    String econnect = 
      MessageFormat.format(
        econnectFormat,
        gbmoversion,
        model,
        device,
        sysver,
        lang,
        appver
      );

    headers.put("X-ECONNECT", econnect);
  }
}
