/*
 * Runs one TSC request for HttpsClientManagerEx on an AsyncTask worker thread and delivers the
 * result through the outer manager's listener. It passes itself to requestToTsc so a cancel can
 * stop the retry loop. On an authentication error it refreshes the SAML assertion once and
 * resends. It checks isCancelled before every notification, so a task cancelled by cancelRequest
 * reports nothing further.
 */
package com.melneren.evphv.common.https;

import android.os.AsyncTask;

import com.melneren.evphv.common.generic.EvphvException;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;

import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.NoHttpResponseException;

class InnerAsyncTask extends AsyncTask<String, Void, Void> {

  /**
   * Gives access to requestToTsc and to the listener and credential fields of the outer manager,
   * which this task reads directly.
   */
  final HttpsClientManagerEx outer;

  public InnerAsyncTask(HttpsClientManagerEx outer) {
    this.outer = outer;
    Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":InnerAsyncTask ---------->>>");
    Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":InnerAsyncTask <<<----------");
  }

  @Override
  protected Void doInBackground(String... params) {
    Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":InnerAsyncTask:doInBackground ---------->>>");
    Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":--Request URL :" + params[0]);
    Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":--Request Data:***");
    Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":--Retry Limit :" + params[2]);
    Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":--Require GZIP:" + params[3]);

    try {
      HttpsClientManagerUtils util = new HttpsClientManagerUtils();
      String responseData = "";
      for(int cnt = 0; cnt <= 1; cnt++) {
        // Execute HTTP request
        responseData = outer.requestToTsc(params[0], params[1], Integer.parseInt(params[2]), Boolean.parseBoolean(params[3]), this);

        // Check for an authentication error
        if (!util.isAuthenticationError(responseData)) {
          break;
        }

        // Obtain a new SAML Assertion and put it into the request data
        String newSamlAssertion = util.updateSamlAssertion(outer._userId, outer._userPassword, outer._context);
        // Overwrites the request data in the params array itself, so the second attempt sends the
        // refreshed assertion.
        params[1] = util.replaceSamlAssertion(params[1], newSamlAssertion);

        // A cancel arriving during the assertion refresh stops the loop before the new assertion
        // is announced; the check below then also suppresses the success callback.
        if (isCancelled()) {
          break;
        }
        // Notifies that a new SAML Assertion has been updated
        outer._callbackListener.onSamlAssertionUpdatedFromHttpsClientManagerEx(newSamlAssertion);
        Log.d("EVPHV_COMMON", "HttpsClientManagerEx" + ":Listener.onSamlAssertionUpdatedFromHttpsClientManagerEx");
        Log.d("EVPHV_COMMON", "HttpsClientManagerEx" + ":>>>Param:(SAML Assertion)");
      }

      if (!isCancelled()) {
        // Notifies a success result with a response data
        outer._callbackListener.onCallbackFromHttpsClientManagerEx(responseData);
        Log.d("EVPHV_COMMON", "HttpsClientManagerEx" + ":Listener.onCallbackFromHttpsClientManagerEx");
        Log.d("EVPHV_COMMON", "HttpsClientManagerEx" + ":>>>Param:" + responseData);
      }
    }
    catch(Exception e) {
      // errors of a cancelled task are not reported
      if (!isCancelled()) {
        try {
          // Rethrowing inside a nested try lets the catch clauses sort the exception by type. Each
          // type maps to the same result code as in the manager's synchronous path.
          throw e;
        }
        catch(EvphvException ex) {
          outer._callbackListener.onErrorFromHttpsClientManagerEx(ex.getResultCode(), ex.getMessage());
          Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":Listener.onErrorFromHttpsClientManagerEx");
          Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":>>>Param:" + ex.getResultCode());
          Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":>>>Param:" + ex.getMessage());
        }
        catch(SocketException se) {
          Log.e("EVPHV_COMMON", "HttpsClientManagerEx", se);
          ResultCode result = ResultCode.TSC_NO_CONNECTION;
          outer._callbackListener.onErrorFromHttpsClientManagerEx(result, "");
          Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":Listener.onErrorFromHttpsClientManagerEx");
          Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":>>>Param:" + result);
          Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":>>>Param:" + "");
        }
        catch(SocketTimeoutException ste) {
          Log.e("EVPHV_COMMON", "HttpsClientManagerEx", ste);
          ResultCode result = ResultCode.TSC_TIMEOUT;
          outer._callbackListener.onErrorFromHttpsClientManagerEx(result, "");
          Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":Listener.onErrorFromHttpsClientManagerEx");
          Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":>>>Param:" + result);
          Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":>>>Param:" + "");
        }
        catch(NoHttpResponseException nhre) {
          Log.e("EVPHV_COMMON", "HttpsClientManagerEx", nhre);
          ResultCode result = ResultCode.TSC_TIMEOUT;
          outer._callbackListener.onErrorFromHttpsClientManagerEx(result, "");
          Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":Listener.onErrorFromHttpsClientManagerEx");
          Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":>>>Param:" + result);
          Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":>>>Param:" + "");
        }
        catch(Exception ex) {
          Log.e("EVPHV_COMMON", "HttpsClientManagerEx", ex);
          ResultCode result = ResultCode.NG;
          outer._callbackListener.onErrorFromHttpsClientManagerEx(result, "");
          Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":Listener.onErrorFromHttpsClientManagerEx");
          Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":>>>Param:" + result);
          Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":>>>Param:" + "");
        }
      }
    }

    Log.d("EVPHV_COMMON", "HttpsClientManagerEx" +":InnerAsyncTask:doInBackground <<<----------");
    return null;
  }
}
