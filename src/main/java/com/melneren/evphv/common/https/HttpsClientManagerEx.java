/*
 * Sends XML POST requests to a fixed TSC host over HTTPS and reports each outcome to an
 * IHttpsClientListenerEx rather than returning it. executeRequest goes through
 * requestToTscAsyncSwitcher, which first cancels any pending InnerAsyncTask and then starts a new
 * one. That task calls back into requestToTsc, which holds the retry, status-code and
 * response-decoding rules. The switcher also has a synchronous branch that runs the same flow on
 * the calling thread. Both paths retry once with a refreshed SAML assertion when the response is
 * an authentication error, using the stored user id, password and Context.
 */
package com.melneren.evphv.common.https;

import android.content.Context;
import android.net.Uri;

import com.melneren.evphv.common.generic.Constants;
import com.melneren.evphv.common.generic.EvphvException;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpsClientManagerEx {

  private static List PERMISSION_CLASS_NAME = new ArrayList();
  static {
    PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.CertificationManager");
    PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.HttpsConnectionManager");
    PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.LatestDataManager");
    PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.RealDataManager");
    PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.RemoteDataManager");
    PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.SettingManager");
    PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.SmartGBookLinkManager");

    // for Bluetooth service
    PERMISSION_CLASS_NAME.add("com.melneren.evphv.service.BluetoothService");
  }

  private static final String CLASS_NAME = "HttpsClientManagerEx";

  /**
   * Read directly by InnerAsyncTask, so success, error and SAML-update callbacks from the async
   * path arrive on the task's worker thread.
   */
  IHttpsClientListenerEx _callbackListener = null;
  /**
   * Holds the InnerAsyncTask instances started by this manager; cancelRequest cancels every entry
   * and then empties the list.
   */
  private List _asyncTaskList = null;
  /**
   * The user id, password and Context are kept only so a new SAML assertion can be fetched when
   * the server reports an authentication error.
   */
  String _userId = "";
  String _userPassword = "";
  Context _context = null;

  public HttpsClientManagerEx(String uid, String upass, Context context, IHttpsClientListenerEx listener) {
    Log.d("EVPHV_COMMON", CLASS_NAME + ":HttpsClientManagerEx ---------->>>");
    Log.d("EVPHV_COMMON", CLASS_NAME + ":--Callback Listener:" + listener);

    _callbackListener = listener;
    _asyncTaskList = new ArrayList();

    _userId = uid;
    _userPassword = upass;
    _context = context;

    // Element 0 of a fresh Throwable's stack trace is this constructor, so element 1 is the class
    // that called it, and its name is logged.
    StackTraceElement[] trace = new Throwable().getStackTrace();
    StackTraceElement self = trace[1];
    Log.d("EVPHV_COMMON", CLASS_NAME + ":--Invoker Class Name:" + self.getClassName());
    for(int i = 0; i < PERMISSION_CLASS_NAME.size(); i++) {
      if(self.getClassName().equals(PERMISSION_CLASS_NAME.get(i))) {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":HttpsClientManagerEx <<<----------");
        return;
      }
    }
  }

  /**
   * Posts param to url on Constants.TSC_HOST_NAME:443 and returns the decoded body text, or throws
   * EvphvException when retries run out or the final status is not in
   * Constants.HTTP_STATUS_CODE_SUCCESS. A non-null task is checked for cancellation before each
   * attempt.
   */
  final String requestToTsc(String url, String param, int retry, boolean isGzip, InnerAsyncTask task) throws Exception {
    Log.d("EVPHV_COMMON", CLASS_NAME +":requestToTsc ---------->>>");
    Log.d("EVPHV_COMMON", CLASS_NAME +":--Request URL :" + url);
    Log.d("EVPHV_COMMON", CLASS_NAME +":--Request Data:***");
    Log.d("EVPHV_COMMON", CLASS_NAME +":--Retry Limit :" + retry);
    Log.d("EVPHV_COMMON", CLASS_NAME +":--Require GZIP:" + isGzip);
    Log.d("EVPHV_COMMON", CLASS_NAME +":--Async Task  :" + task);

    // Collects every attempt's status code, comma-separated (for example "503,503,503"), as the
    // message of the retry-over exception.
    StringBuffer statusList = new StringBuffer();
    DefaultHttpClient httpClient = null;
    HttpResponse httpResponse = null;

    try {
      SchemeRegistry schemeRegistry = new SchemeRegistry();
      schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

      BasicHttpParams params = new BasicHttpParams();
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, "UTF-8");

      Uri.Builder uriBuilder = new Uri.Builder();
      // Only the path is set here; the scheme, host and port come from the HttpHost passed to
      // execute.
      uriBuilder.path(url);
      HttpPost httpPost = new HttpPost(uriBuilder.build().toString());
      httpPost.addHeader("Content-Type", "text/xml");

      if(isGzip) {
        httpPost.addHeader("Accept-Encoding", "gzip");
      }
      httpPost.setEntity(new StringEntity(param, "UTF-8"));

      int statusCode = 0;
      boolean isRetry = true;
      int cnt = 0;
      // Allows up to retry+1 attempts, because the limit check uses cnt > retry. With retry = 2
      // and three 503 responses, cnt reaches 3, the thread sleeps once more, and the next pass
      // throws TSC_RETRY_OVER with "503,503,503".
      while(isRetry) {

        // cancel request
        if(task != null && task.isCancelled()) {
          // A cancel leaves the loop with the last status code, or 0 if no attempt ran, and that
          // code still goes through the success check below.
          break;
        }

        Log.d("EVPHV_COMMON", CLASS_NAME +":--Retry Count:" + cnt);
        if(cnt > retry){
          // limit over
          throw new EvphvException(ResultCode.TSC_RETRY_OVER, statusList.toString());
        }

        // release previous connection
        if(httpResponse != null) {
          // The previous response body must be consumed and its connection manager shut down
          // before a new client is built; each attempt gets its own SingleClientConnManager.
          httpResponse.getEntity().consumeContent();
          httpResponse = null;
        }
        if(httpClient != null) {
          httpClient.getConnectionManager().shutdown();
          httpClient = null;
        }
        httpClient =  new DefaultHttpClient(new SingleClientConnManager(params, schemeRegistry), params);
        // Both the connect timeout and the socket read timeout are 30 seconds; when they expire,
        // the caller maps the exception to TSC_TIMEOUT.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);

        Log.d("EVPHV_COMMON", CLASS_NAME + ":--HTTP Request Execute ----->>>");
        httpResponse = httpClient.execute(new HttpHost(Constants.TSC_HOST_NAME, 443, "https"), httpPost);
        Log.d("EVPHV_COMMON", CLASS_NAME + ":--HTTP Request Execute <<<-----");
        statusCode = httpResponse.getStatusLine().getStatusCode();
        Log.d("EVPHV_COMMON", CLASS_NAME + ":--HTTP Response Status Code:" + statusCode);
        // Codes in 1xx–3xx end the loop, and 4xx/5xx trigger a retry; the check below then exempts
        // 401 and 410 so they are not retried.
        if((statusCode/100 == 1) || (statusCode/100 == 2) || (statusCode/100 == 3)) {
          isRetry = false;
        }
        else{
          isRetry = true;
        }
        if(statusCode == 200
            || statusCode == 401
            || statusCode == 410) {
          // no retry
          isRetry = false;
        }

        cnt++;

        // status code listing
        if(statusList.length() > 0) {
          statusList.append(",");
        }
        statusList.append(statusCode);

        if(isRetry) {
          Log.d("EVPHV_COMMON", CLASS_NAME + ":--Sleep For Retry ----->>>");
          // Waits 3 seconds between attempts; the sleep also runs after the final failed attempt,
          // before the limit check throws.
          Thread.sleep(3000);
          Log.d("EVPHV_COMMON", CLASS_NAME + ":--Sleep For Retry <<<-----");
        }

      }

      boolean isSuccessCode = false;
      for(int i =0; i< Constants.HTTP_STATUS_CODE_SUCCESS.length; i++ ) {
        if(statusCode == Constants.HTTP_STATUS_CODE_SUCCESS[i]) {
          isSuccessCode = true;
          break;
        }
      }
      // A response that ended the loop, such as 401, still fails here if its code is not listed as
      // a success.
      if(!isSuccessCode){
        // error
        throw new EvphvException(ResultCode.TSC_BAD_STATUS_CODE, String.valueOf(statusCode));
      }

      // get data
      InputStream inputStream = null;
      StringBuilder response = new StringBuilder();
      BufferedReader bufferedReader = null;
      try {
        // input stream
        inputStream = httpResponse.getEntity().getContent();

        // if content encoding is GZIP
        Header encoding = httpResponse.getFirstHeader("Content-Encoding");
        // The body is gunzipped whenever the server labels it gzip, whether or not isGzip asked
        // for it.
        if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
          // extract stream
          inputStream = new GZIPInputStream(inputStream);
        }

        bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        while ((line = bufferedReader.readLine()) != null) {
          // Every line, including the last, gets a trailing "\n", so CRLF line endings in the body
          // come back as LF.
          response.append(line + "\n");
        }
      }
      finally {
        if (inputStream != null) {
          // Closing the raw stream first is harmless; closing the reader then closes the wrapped
          // streams too.
          inputStream.close();
        }
        if (bufferedReader != null) {
          bufferedReader.close();
        }
      }

      Log.d("EVPHV_COMMON", CLASS_NAME +":requestToTsc <<<----------");
      Log.d("EVPHV_COMMON", CLASS_NAME +":<<<Return:" + response.toString());
      return response.toString();
    }
    finally{
      // close http connection
      if(httpResponse != null) {
        // Runs on success and on every exception, so the last connection is released even when the
        // retry limit or status check throws.
        httpResponse.getEntity().consumeContent();
      }
      if(httpClient != null) {
        httpClient.getConnectionManager().shutdown();
      }
    }
  }

  /**
   * Always returns OK; real outcomes reach the caller only through the listener. Any pending async
   * task is cancelled first, so at most one async request from this manager is live at a time.
   */
  private ResultCode requestToTscAsyncSwitcher(String url, String param, int retry, boolean isGzip, boolean isAsync) {
    Log.d("EVPHV_COMMON", CLASS_NAME +":requestToTscAsyncSwitcher ---------->>>");
    Log.d("EVPHV_COMMON", CLASS_NAME +":--Request URL :" + url);
    Log.d("EVPHV_COMMON", CLASS_NAME +":--Request Data:***");
    Log.d("EVPHV_COMMON", CLASS_NAME +":--Retry Limit :" + retry);
    Log.d("EVPHV_COMMON", CLASS_NAME +":--Require GZIP:" + isGzip);
    Log.d("EVPHV_COMMON", CLASS_NAME +":--Async       :" + isAsync);

    ResultCode result = ResultCode.OK;

    cancelRequest();

    if(isAsync) {
      InnerAsyncTask task = new InnerAsyncTask(this);
      _asyncTaskList.add(task);
      // AsyncTask takes one varargs type, so the retry limit and gzip flag are passed as strings
      // and parsed back in doInBackground.
      task.execute(url, param, String.valueOf(retry), String.valueOf(isGzip));
    }
    else {
      String requestData = param;
      try {
        HttpsClientManagerUtils util = new HttpsClientManagerUtils();
        String responseData = "";
        // At most two requests are sent. If the second response is also an authentication error,
        // another assertion is fetched and announced, the loop ends, and that second response is
        // still delivered through the success callback.
        for (int cnt = 0; cnt <= 1; cnt++) {
          // Execute HTTP request
          responseData = requestToTsc(url, requestData, retry, isGzip, null);

          // Check for an authentication error
          if (!util.isAuthenticationError(responseData)) {
            break;
          }

          // Obtain a new SAML Assertion and put it into the request data
          String newSamlAssertion = util.updateSamlAssertion(_userId, _userPassword, _context);
          // The refreshed assertion replaces the old one only in this local copy of the request;
          // param itself is not changed.
          requestData = util.replaceSamlAssertion(requestData, newSamlAssertion);
          // Notifies that a new SAML Assertion has been updated
          _callbackListener.onSamlAssertionUpdatedFromHttpsClientManagerEx(newSamlAssertion);
          Log.d("EVPHV_COMMON", CLASS_NAME + ":Listener.onSamlAssertionUpdatedFromHttpsClientManagerEx");
          Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:(SAML Assertion)");
        }

        // Notifies a success result with a response data
        _callbackListener.onCallbackFromHttpsClientManagerEx(responseData);
        Log.d("EVPHV_COMMON", CLASS_NAME + ":Listener.onCallbackFromHttpsClientManagerEx");
        Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + responseData);
      }
      catch(EvphvException ex) {
        _callbackListener.onErrorFromHttpsClientManagerEx(ex.getResultCode(), ex.getMessage());
        Log.d("EVPHV_COMMON", CLASS_NAME + ":Listener.onErrorFromHttpsClientManagerEx");
        Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + ex.getResultCode());
        Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + ex.getMessage());
      }
      catch(SocketException se) {
        Log.e("EVPHV_COMMON", CLASS_NAME, se);
        ResultCode errorCode = ResultCode.TSC_NO_CONNECTION;
        _callbackListener.onErrorFromHttpsClientManagerEx(errorCode, "");
        Log.d("EVPHV_COMMON", CLASS_NAME + ":Listener.onErrorFromHttpsClientManagerEx");
        Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + errorCode);
        Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + "");
      }
      catch(SocketTimeoutException ste) {
        Log.e("EVPHV_COMMON", CLASS_NAME, ste);
        ResultCode errorCode = ResultCode.TSC_TIMEOUT;
        _callbackListener.onErrorFromHttpsClientManagerEx(errorCode, "");
        Log.d("EVPHV_COMMON", CLASS_NAME + ":Listener.onErrorFromHttpsClientManagerEx");
        Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + errorCode);
        Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + "");
      }
      catch(NoHttpResponseException nhre) {
        Log.e("EVPHV_COMMON", CLASS_NAME, nhre);
        ResultCode errorCode = ResultCode.TSC_TIMEOUT;
        _callbackListener.onErrorFromHttpsClientManagerEx(errorCode, "");
        Log.d("EVPHV_COMMON", CLASS_NAME + ":Listener.onErrorFromHttpsClientManagerEx");
        Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + errorCode);
        Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + "");
      }
      catch(Exception ex) {
        Log.e("EVPHV_COMMON", CLASS_NAME, ex);
        ResultCode errorCode = ResultCode.NG;
        _callbackListener.onErrorFromHttpsClientManagerEx(errorCode, "");
        Log.d("EVPHV_COMMON", CLASS_NAME + ":Listener.onErrorFromHttpsClientManagerEx");
        Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + errorCode);
        Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + "");
      }
    }

    Log.d("EVPHV_COMMON", CLASS_NAME +":requestToTscAsyncSwitcher <<<----------");
    Log.d("EVPHV_COMMON", CLASS_NAME +":<<<Return:" + result);
    return result;
  }

  public void cancelRequest() {
    Log.d("EVPHV_COMMON", CLASS_NAME + ":cancelRequest ---------->>>");
    for(int i = 0; i < _asyncTaskList.size(); i++){
      InnerAsyncTask task = (InnerAsyncTask)_asyncTaskList.get(i);
      // cancel(false) does not interrupt a running task; it only sets the flag that requestToTsc
      // and doInBackground check between steps, so a request already in flight runs to completion.
      task.cancel(false);
    }
    _asyncTaskList.clear();
    Log.d("EVPHV_COMMON", CLASS_NAME + ":cancelRequest <<<----------");
  }

  /**
   * Public entry point; it always takes the asynchronous path.
   */
  public ResultCode executeRequest(String url, String param, int retry, boolean isGzip) {
    Log.d("EVPHV_COMMON", CLASS_NAME + ":executeRequest ---------->>>");
    Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request URL :" + url);
    Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request Data:***");
    Log.d("EVPHV_COMMON", CLASS_NAME + ":--Retry Limit :" + retry);
    Log.d("EVPHV_COMMON", CLASS_NAME + ":--Require GZIP:" + isGzip);
    ResultCode result = requestToTscAsyncSwitcher(url, param, retry, isGzip , true);
    Log.d("EVPHV_COMMON", CLASS_NAME + ":executeRequest <<<----------");
    Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + result);
    return result;
  }

}
