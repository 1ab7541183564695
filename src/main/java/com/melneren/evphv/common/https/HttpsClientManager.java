/*
 * Sends XML bodies by HTTPS POST to the fixed host Constants.TSC_HOST_NAME, with one public method
 * per request kind. Each public method passes a fixed request name to requestToTscAsyncSwitcher.
 * That method first cancels any pending background tasks, then runs the request either inline or
 * on an InnerAsyncTask. Both paths call requestToTsc, which repeats the POST as the per-status
 * retry tables allow, and resends once with a refreshed SAML assertion when the response is an
 * authentication error. Results and errors reach the caller only through the IHttpsClientListener.
 * Each instance holds the listener, the credentials, the context and the tasks it has started.
 */
package com.melneren.evphv.common.https;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.melneren.evphv.common.generic.Constants;
import com.melneren.evphv.common.generic.EvphvException;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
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
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpsClientManager {
	private static final String CLASS_NAME = "HttpsClientManager";
	/**
	 * Fully qualified class names; the constructor compares each one with the class that called
	 * it.
	 */
	private static List PERMISSION_CLASS_NAME = new ArrayList();
	/**
	 * Maps each request name to its server path; requestToTsc accepts only these keys, and every
	 * key also appears in RETRY_FLAG and RETRY_LIMIT.
	 */
	private static Map REQUEST_URL;
	private static Map RETRY_FLAG;		/* true = retry, false = not retry */
	private static Map RETRY_LIMIT;		/* max value of retry count */

	static {
		PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.CertificationManager");
		PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.HttpsConnectionManager");
		PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.LatestDataManager");
		PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.RealDataManager");
		PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.RemoteDataManager");
		PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.SettingManager");
		PERMISSION_CLASS_NAME.add("com.melneren.evphv.lib.api.SmartGBookLinkManager");
		PERMISSION_CLASS_NAME.add("com.melneren.evphv.service.BluetoothService");

		REQUEST_URL = new HashMap();
		REQUEST_URL.put("_VEHICLE_DATA_UPLOAD_",             "/remoteservices/VehicleDataUp");
		REQUEST_URL.put("_VEHICLE_DIAGNOSTICS_DATA_UPLOAD_", "/remoteservices/RmtDTCSP");
		REQUEST_URL.put("_VEHICLE_WARNING_DATA_UPLOAD_",     "/remoteservices/RmtWngSP");
		REQUEST_URL.put("_BATTERY_DATA_UPLOAD_",             "/remoteservices/RmtBatterySP");
		REQUEST_URL.put("_DATA_DOWNLOAD_",                   "/remoteservices/datadl");
		REQUEST_URL.put("_INITIALIZATION_DATA_DOWNLOAD_",    "/remoteservices/InitDataDl");
		REQUEST_URL.put("_COMMAND_TRANSMIT_",                "/remoteservices/CommandTrans");
		REQUEST_URL.put("_SUBSCRIBE_",                       "/remoteservices/subscribe");
		REQUEST_URL.put("_UNSUBSCRIBE_",                     "/remoteservices/unsubscribe");
		REQUEST_URL.put("_NICKNAME_CHANGE_",                 "/remoteservices/nicknamechange");
		REQUEST_URL.put("_NOTIFICATION_MAIL_",               "/remoteservices/NotificationMail");

		// Inner-map keys "100s" to "500s" cover a whole status class, "other" covers any code
		// whose hundreds digit is not 1 to 5, and "200", "401" and "410" override their class
		// value for that exact code.
		RETRY_FLAG = new HashMap();
		Map vehicleDataUpload = new HashMap();
		vehicleDataUpload.put("100s",  false);
		vehicleDataUpload.put("200s",  false);
		vehicleDataUpload.put("300s",  false);
		vehicleDataUpload.put("400s",   true);
		vehicleDataUpload.put("500s",   true);
		vehicleDataUpload.put("other",  true);
		vehicleDataUpload.put("200",   false);
		vehicleDataUpload.put("401",   false);
		vehicleDataUpload.put("410",   false);
		Map dataDownload = new HashMap();
		dataDownload.put("100s",  false);
		dataDownload.put("200s",  false);
		dataDownload.put("300s",  false);
		dataDownload.put("400s",   true);
		dataDownload.put("500s",   true);
		dataDownload.put("other",  true);
		dataDownload.put("200",   false);
		dataDownload.put("401",   false);
		dataDownload.put("410",   false);
		Map commandTransmit = new HashMap();
		commandTransmit.put("100s",  false);
		commandTransmit.put("200s",  false);
		commandTransmit.put("300s",  false);
		commandTransmit.put("400s",   true);
		commandTransmit.put("500s",   true);
		commandTransmit.put("other",  true);
		commandTransmit.put("200",   false);
		commandTransmit.put("401",   false);
		commandTransmit.put("410",   false);
		Map subscribe = new HashMap();
		subscribe.put("100s",  false);
		subscribe.put("200s",  false);
		subscribe.put("300s",  false);
		subscribe.put("400s",   true);
		subscribe.put("500s",   true);
		subscribe.put("other",  true);
		subscribe.put("200",   false);
		subscribe.put("401",   false);
		subscribe.put("410",   false);
		// Several names share one inner map instance; for example, the four upload names all use
		// vehicleDataUpload, so editing that map changes all four.
		RETRY_FLAG.put("_VEHICLE_DATA_UPLOAD_",             vehicleDataUpload);
		RETRY_FLAG.put("_VEHICLE_DIAGNOSTICS_DATA_UPLOAD_", vehicleDataUpload);
		RETRY_FLAG.put("_VEHICLE_WARNING_DATA_UPLOAD_",     vehicleDataUpload);
		RETRY_FLAG.put("_BATTERY_DATA_UPLOAD_",             vehicleDataUpload);
		RETRY_FLAG.put("_DATA_DOWNLOAD_",                   dataDownload);
		RETRY_FLAG.put("_INITIALIZATION_DATA_DOWNLOAD_",    dataDownload);
		RETRY_FLAG.put("_COMMAND_TRANSMIT_",                commandTransmit);
		RETRY_FLAG.put("_SUBSCRIBE_",                       subscribe);
		RETRY_FLAG.put("_UNSUBSCRIBE_",                     subscribe);
		RETRY_FLAG.put("_NICKNAME_CHANGE_",                 subscribe);
		RETRY_FLAG.put("_NOTIFICATION_MAIL_",               subscribe);

		// requestToTsc throws once a counter exceeds its limit, so 10 allows 11 attempts. A limit
		// of 0 matters only if the matching flag is true: the second attempt would then find a
		// count of 1 and stop.
		RETRY_LIMIT = new HashMap();
		Map defaultRetryLimit = new HashMap();
		defaultRetryLimit.put("any",  new Integer(10));
		defaultRetryLimit.put("100s", new Integer(0));
		defaultRetryLimit.put("200s", new Integer(0));
		defaultRetryLimit.put("300s", new Integer(0));
		defaultRetryLimit.put("400s", new Integer(10));
		defaultRetryLimit.put("500s", new Integer(10));
		defaultRetryLimit.put("other", new Integer(10));
		defaultRetryLimit.put("200",  new Integer(0));
		defaultRetryLimit.put("401",  new Integer(0));
		defaultRetryLimit.put("410",  new Integer(0));
		RETRY_LIMIT.put("_VEHICLE_DATA_UPLOAD_",             defaultRetryLimit);
		RETRY_LIMIT.put("_VEHICLE_DIAGNOSTICS_DATA_UPLOAD_", defaultRetryLimit);
		RETRY_LIMIT.put("_VEHICLE_WARNING_DATA_UPLOAD_",     defaultRetryLimit);
		RETRY_LIMIT.put("_BATTERY_DATA_UPLOAD_",             defaultRetryLimit);
		RETRY_LIMIT.put("_DATA_DOWNLOAD_",                   defaultRetryLimit);
		RETRY_LIMIT.put("_INITIALIZATION_DATA_DOWNLOAD_",    defaultRetryLimit);
		RETRY_LIMIT.put("_COMMAND_TRANSMIT_",                defaultRetryLimit);
		RETRY_LIMIT.put("_SUBSCRIBE_",                       defaultRetryLimit);
		RETRY_LIMIT.put("_UNSUBSCRIBE_",                     defaultRetryLimit);
		RETRY_LIMIT.put("_NICKNAME_CHANGE_",                 defaultRetryLimit);
		RETRY_LIMIT.put("_NOTIFICATION_MAIL_",               defaultRetryLimit);
	}

	/**
	 * Receives every result, error and refreshed token; it is package-private so InnerAsyncTask
	 * can reach it through its manager field.
	 */
	IHttpsClientListener _callbackListener = null;
	/**
	 * Holds the tasks started since the last cancelRequest; completed tasks stay in the list until
	 * then.
	 */
	private List _asyncTaskList = null;
	/**
	 * Together with the password, this is used only to fetch a new SAML assertion after an
	 * authentication error.
	 */
	String _userId = "";
	String _userPassword = "";
	Context _context = null;

	/**
	 * The listener must be non-null, because every outcome of a request is delivered through it.
	 */
	public HttpsClientManager(String userId, String userPassword, Context context, IHttpsClientListener listener) {
		Log.d("EVPHV_COMMON", CLASS_NAME + ":HttpsClientManager ---------->>>");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Callback Listener:" + listener);
		_callbackListener = listener;
		_asyncTaskList = new ArrayList();
		_userId = userId;
		_userPassword = userPassword;
		_context = context;

		// Index 0 is this constructor's own frame, so ste[1] is the code that called it.
		StackTraceElement[] ste = new Throwable().getStackTrace();
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Invoker Class Name:" + ste[1].getClassName());
		for (int i = 0; PERMISSION_CLASS_NAME.size() > i; i++) {
			if (ste[1].getClassName().equals(PERMISSION_CLASS_NAME.get(i))) {
				Log.d("EVPHV_COMMON", CLASS_NAME + ":HttpsClientManager <<<----------");
				return;
			}
		}
	}

	/**
	 * Makes one logical request made of one or more POSTs and returns the body of the last
	 * response as UTF-8 text. It throws EvphvException on retry overflow or on a status code
	 * outside the success list, and it lets I/O exceptions propagate to the caller. A non-null
	 * task lets cancellation stop further attempts.
	 */
	final String requestToTsc(String requestName, String request, String carSerial, InnerAsyncTask task) throws Exception {
		Log.d("EVPHV_COMMON", CLASS_NAME + ":requestToTsc ---------->>>");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request Name:" + requestName);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request     :" + request);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--[CAN-BT] Id :" + carSerial);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Async Task  :" + task);
		String result = "";
		// Collects every status received, for example "503,503,500", and is used as the message
		// when the retry limit is exceeded.
		StringBuffer returnStatusCode = new StringBuffer();
		boolean retry = true;
		// One counter per key of the limit table. The class counter and the exact-code counter
		// both increase for 200, 401 and 410.
		int retryCountAny = 0;
		int retryCount100s = 0;
		int retryCount200s = 0;
		int retryCount300s = 0;
		int retryCount400s = 0;
		int retryCount500s = 0;
		int retryCountOther = 0;
		int retryCount200 = 0;
		int retryCount401 = 0;
		int retryCount410 = 0;
		// A name that is not a key makes both maps null, and the first limit check then throws
		// NullPointerException.
		Map retryFlag = (Map)RETRY_FLAG.get(requestName);
		Map retryLimit = (Map)RETRY_LIMIT.get(requestName);
		HttpClient httpClient = null;
		HttpResponse response = null;
		int statusCode = 0;
		SchemeRegistry schemeRegistry = null;
		try {
			schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			// Only the path and query are set, so the URI is relative; the host, port and scheme
			// come from the HttpHost given to execute.
			Uri.Builder uriBuilder = new Uri.Builder();
			uriBuilder.path((String)REQUEST_URL.get(requestName));
			if (requestName.equals("_VEHICLE_DATA_UPLOAD_")             || 
				requestName.equals("_VEHICLE_DIAGNOSTICS_DATA_UPLOAD_") || 
				requestName.equals("_VEHICLE_WARNING_DATA_UPLOAD_")     || 
				requestName.equals("_BATTERY_DATA_UPLOAD_")) {
				// Only the four upload names carry the serial. Uri.Builder encodes it as a query
				// parameter, and the other names pass null here.
				uriBuilder.appendQueryParameter("CANBTSerial", carSerial);
			}
			Uri uri = uriBuilder.build();
			HttpPost httpPost = new HttpPost(uri.toString());
			httpPost.setHeader(HTTP.CONTENT_TYPE, "text/xml");
			// Built once and reused for every attempt.
			StringEntity stringEntity = new StringEntity(request, HTTP.UTF_8);
			httpPost.setEntity(stringEntity);
			// Cancellation is checked only between attempts. A request that has already been sent
			// is not aborted and finishes, including its 3-second sleep.
			while (retry && !(null != task && task.isCancelled())) {
				Log.d("EVPHV_COMMON", CLASS_NAME + ":--Retry Count Any  :" + retryCountAny);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":--Retry Count 100s :" + retryCount100s);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":--Retry Count 200s :" + retryCount200s);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":--Retry Count 300s :" + retryCount300s);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":--Retry Count 400s :" + retryCount400s);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":--Retry Count 500s :" + retryCount500s);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":--Retry Count Other:" + retryCountOther);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":--Retry Count 200  :" + retryCount200);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":--Retry Count 401  :" + retryCount401);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":--Retry Count 410  :" + retryCount410);
				// Checked before each send. With 503 on every reply, the 12th pass finds
				// retryCountAny at 11, which is over 10, and throws TSC_RETRY_OVER carrying all
				// eleven codes.
				if (retryCountAny > ((Integer)retryLimit.get("any")).intValue() ||
					retryCount100s > ((Integer)retryLimit.get("100s")).intValue() ||
					retryCount200s > ((Integer)retryLimit.get("200s")).intValue() ||
					retryCount300s > ((Integer)retryLimit.get("300s")).intValue() ||
					retryCount400s > ((Integer)retryLimit.get("400s")).intValue() ||
					retryCount500s > ((Integer)retryLimit.get("500s")).intValue() ||
					retryCountOther > ((Integer)retryLimit.get("other")).intValue() ||
					retryCount200 > ((Integer)retryLimit.get("200")).intValue() ||
					retryCount401 > ((Integer)retryLimit.get("401")).intValue() ||
					retryCount410 > ((Integer)retryLimit.get("410")).intValue()) {
					throw new EvphvException(ResultCode.TSC_RETRY_OVER, returnStatusCode.toString());
				}
				// Releases the previous attempt's response and connection manager before a new
				// client replaces them, so no connection is left open.
				if (null != response) {
					response.getEntity().consumeContent();
					response = null;
				}
				if (null != httpClient) {
					httpClient.getConnectionManager().shutdown();
				}
				// A fresh client with a single-connection manager is built for every attempt.
				httpClient = new DefaultHttpClient(new SingleClientConnManager(httpParams, schemeRegistry), httpParams);
				HttpParams creqParam = httpClient.getParams();
				// Both the connect timeout and the read timeout are 30 seconds. An expired read
				// timeout surfaces as SocketTimeoutException.
				HttpConnectionParams.setConnectionTimeout(creqParam, 30000);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":--HTTP Request Execute ----->>>");
				HttpHost target = new HttpHost(Constants.TSC_HOST_NAME, 443, "https");
				response = httpClient.execute(target, httpPost);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":--HTTP Request Execute <<<-----");
				statusCode = response.getStatusLine().getStatusCode();
				Log.d("EVPHV_COMMON", CLASS_NAME + ":--HTTP Response Status Code:" + statusCode);
				// Chooses the retry flag by status class. For example, 404 gives 404 / 100 = 4, so
				// the "400s" flag is true and the loop would retry.
				switch(statusCode / 100) {
				case 1:
					retry = ((Boolean)retryFlag.get("100s")).booleanValue();
					retryCount100s++;
					break;
				case 2:
					retry = ((Boolean)retryFlag.get("200s")).booleanValue();
					retryCount200s++;
					break;
				case 3:
					retry = ((Boolean)retryFlag.get("300s")).booleanValue();
					retryCount300s++;
					break;
				case 4:
					retry = ((Boolean)retryFlag.get("400s")).booleanValue();
					retryCount400s++;
					break;
				case 5:
					retry = ((Boolean)retryFlag.get("500s")).booleanValue();
					retryCount500s++;
					break;
				default:
					retry = ((Boolean)retryFlag.get("other")).booleanValue();
					retryCountOther++;
					break;
				}
				// Runs after the class switch so these exact codes override it. A 401 first sets
				// retry true through "400s" and then false through "401", and it still counts in
				// both retryCount400s and retryCount401.
				switch(statusCode) {
				case HttpStatus.SC_OK:
					retry = ((Boolean)retryFlag.get("200")).booleanValue();
					retryCount200++;
					break;
				case HttpStatus.SC_UNAUTHORIZED:
					retry = ((Boolean)retryFlag.get("401")).booleanValue();
					retryCount401++;
					break;
				case HttpStatus.SC_GONE:
					retry = ((Boolean)retryFlag.get("410")).booleanValue();
					retryCount410++;
					break;
				}
				retryCountAny++;
				if (0 < returnStatusCode.length()) {
					returnStatusCode.append(",");
				}
				returnStatusCode.append(statusCode);
				// Waits 3 seconds between attempts; there is no wait after an attempt that ends
				// the loop.
				if (retry) {
					Log.d("EVPHV_COMMON", CLASS_NAME + ":--Sleep For Retry ----->>>");
					Thread.sleep(3000L);
					Log.d("EVPHV_COMMON", CLASS_NAME + ":--Sleep For Retry <<<-----");
				}
			}
			// Runs after the loop, whether it ended by a non-retry status or by cancellation, so
			// the last status received is the one judged.
			boolean isSuccess = false;
			for (int i = 0; i < Constants.HTTP_STATUS_CODE_SUCCESS.length; i++) {
				if (statusCode == Constants.HTTP_STATUS_CODE_SUCCESS[i]) {
					isSuccess = true;
					break;
				}
			}
			if (false == isSuccess) {
				throw new EvphvException(ResultCode.TSC_BAD_STATUS_CODE, String.valueOf(statusCode));
			}
			result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} finally {
			if (null != response) {
				response.getEntity().consumeContent();
			}
			if (null != httpClient) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		Log.d("EVPHV_COMMON", CLASS_NAME + ":requestToTsc <<<----------");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + result);
		return result;
	}

	/**
	 * All public request methods go through here. Inline mode runs on the calling thread and
	 * reports before returning, while async mode returns at once and reports later from a
	 * background thread.
	 */
	private ResultCode requestToTscAsyncSwitcher(String requestName, String request, boolean async, String carSerial) {
		Log.d("EVPHV_COMMON", CLASS_NAME + ":requestToTscAsyncSwitcher ---------->>>");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request Name:" + requestName);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request     :" + request);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Async       :" + async);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--[CAN-BT] Id :" + carSerial);
		/* errors are reported through the listener; the return value stays OK */
		ResultCode result = ResultCode.OK;
		// Runs before every new request, so only the most recent async request can still report to
		// the listener.
		cancelRequest();
		if (async) {
			InnerAsyncTask task = new InnerAsyncTask(this);
			_asyncTaskList.add(task);
			// The three strings become params[0] to params[2] in doInBackground, in this order.
			task.execute(new String[]{requestName, request, carSerial});
		} else {
			try {
				HttpsClientManagerUtils utils = new HttpsClientManagerUtils();
				String tscResponse = "";
				// Allows at most two sends. After an authentication error, the assertion is
				// refreshed, substituted into the request and announced to the listener, and the
				// request is resent. If the second reply is also an authentication error, the
				// token is refreshed again and that reply is still passed to
				// onCallbackFromHttpsClientManager.
				for (int i = 0; i <= 1; i++) {
					tscResponse = requestToTsc(requestName, request, carSerial, null);
					if (false == utils.isAuthenticationError(tscResponse)) {
						break;
					}
					String newToken = utils.updateSamlAssertion(_userId, _userPassword, _context);
					request = utils.replaceSamlAssertion(request, newToken);
					_callbackListener.onSamlAssertionUpdatedFromHttpsClientManager(newToken);
					Log.d("EVPHV_COMMON", CLASS_NAME + ":Listener.onSamlAssertionUpdatedFromHttpsClientManager");
					Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:[hidden]");
				}
				_callbackListener.onCallbackFromHttpsClientManager(requestName, tscResponse);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":Listener.onCallbackFromHttpsClientManager");
				Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + requestName);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + tscResponse);
			} catch (EvphvException evphvException) {
				_callbackListener.onErrorFromHttpsClientManager(evphvException.getResultCode(), evphvException.getMessage());
				Log.d("EVPHV_COMMON", CLASS_NAME + ":Listener.onErrorFromHttpsClientManager");
				Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + evphvException.getResultCode());
				Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + evphvException.getMessage());
			} catch (SocketException socketException) {
				Log.e("EVPHV_COMMON", CLASS_NAME, socketException);
				ResultCode errorCode = ResultCode.TSC_NO_CONNECTION;
				_callbackListener.onErrorFromHttpsClientManager(errorCode, "");
				Log.d("EVPHV_COMMON", CLASS_NAME + ":Listener.onErrorFromHttpsClientManager");
				Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + errorCode);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:");
			} catch (SocketTimeoutException socketTimeoutException) {
				Log.e("EVPHV_COMMON", CLASS_NAME, socketTimeoutException);
				ResultCode errorCode = ResultCode.TSC_TIMEOUT;
				_callbackListener.onErrorFromHttpsClientManager(errorCode, "");
				Log.d("EVPHV_COMMON", CLASS_NAME + ":Listener.onErrorFromHttpsClientManager");
				Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + errorCode);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:");
			} catch (NoHttpResponseException noHttpResponseException) {
				Log.e("EVPHV_COMMON", CLASS_NAME, noHttpResponseException);
				ResultCode errorCode = ResultCode.TSC_TIMEOUT;
				_callbackListener.onErrorFromHttpsClientManager(errorCode, "");
				Log.d("EVPHV_COMMON", CLASS_NAME + ":Listener.onErrorFromHttpsClientManager");
				Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + errorCode);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:");
			} catch (Exception e) {
				Log.e("EVPHV_COMMON", CLASS_NAME, e);
				ResultCode errorCode = ResultCode.NG;
				_callbackListener.onErrorFromHttpsClientManager(errorCode, "");
				Log.d("EVPHV_COMMON", CLASS_NAME + ":Listener.onErrorFromHttpsClientManager");
				Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + errorCode);
				Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:");
			}
		}
		Log.d("EVPHV_COMMON", CLASS_NAME + ":requestToTscAsyncSwitcher <<<----------");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + result);
		return result;
	}

	/**
	 * The serial is sent as the CANBTSerial query parameter, and a status in the 400s or 500s is
	 * retried as the shared upload table allows.
	 */
	public ResultCode batteryDataUpload(String request, boolean async, String carSerial) {
		Log.d("EVPHV_COMMON", CLASS_NAME + ":batteryDataUpload ---------->>>");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request    :" + request);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Async      :" + async);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--[CAN-BT] Id:" + carSerial);
		ResultCode result = requestToTscAsyncSwitcher("_BATTERY_DATA_UPLOAD_", request, async, carSerial);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":batteryDataUpload <<<----------");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + result);
		return result;
	}

	/**
	 * cancel(false) only sets the cancelled flag and does not interrupt the thread. A running task
	 * notices the flag at its next loop check and then suppresses its listener calls.
	 */
	public void cancelRequest() {
		Log.d("EVPHV_COMMON", CLASS_NAME + ":cancelRequest ---------->>>");
		for (int i = 0; i < _asyncTaskList.size(); i++) {
			((InnerAsyncTask)_asyncTaskList.get(i)).cancel(false);
		}
		// Cleared so that later calls do not cancel the same tasks again.
		_asyncTaskList.clear();
		Log.d("EVPHV_COMMON", CLASS_NAME + ":cancelRequest <<<----------");
	}

	/**
	 * No serial is passed, because requestToTsc adds the query parameter only for the four upload
	 * names.
	 */
	public ResultCode commandTransmit(String request, boolean async) {
		Log.d("EVPHV_COMMON", CLASS_NAME + ":commandTransmit ---------->>>");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request:" + request);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Async  :" + async);
		ResultCode result = requestToTscAsyncSwitcher("_COMMAND_TRANSMIT_", request, async, null);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":commandTransmit <<<----------");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + result);
		return result;
	}

	/**
	 * Uses the dataDownload retry table, whose values match the upload table.
	 */
	public ResultCode dataDownload(String request, boolean async) {
		Log.d("EVPHV_COMMON", CLASS_NAME + ":dataDownload ---------->>>");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request:" + request);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Async  :" + async);
		ResultCode result = requestToTscAsyncSwitcher("_DATA_DOWNLOAD_", request, async, null);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":dataDownload <<<----------");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + result);
		return result;
	}

	public ResultCode initializationDataDownload(String request, boolean async) {
		Log.d("EVPHV_COMMON", CLASS_NAME + ":initializationDataDownload ---------->>>");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request:" + request);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Async  :" + async);
		ResultCode result = requestToTscAsyncSwitcher("_INITIALIZATION_DATA_DOWNLOAD_", request, async, null);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":initializationDataDownload <<<----------");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + result);
		return result;
	}

	public ResultCode nicknameChange(String request, boolean async) {
		Log.d("EVPHV_COMMON", CLASS_NAME + ":nicknameChange ---------->>>");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request:" + request);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Async  :" + async);
		ResultCode result = requestToTscAsyncSwitcher("_NICKNAME_CHANGE_", request, async, null);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":nicknameChange <<<----------");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + result);
		return result;
	}

	public ResultCode notificationMail(String request, boolean async) {
		Log.d("EVPHV_COMMON", CLASS_NAME + ":notificationMail ---------->>>");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request:" + request);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Async  :" + async);
		ResultCode result = requestToTscAsyncSwitcher("_NOTIFICATION_MAIL_", request, async, null);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":notificationMail <<<----------");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + result);
		return result;
	}

	/**
	 * The subscribe table is shared by unsubscribe, nickname change and notification mail.
	 */
	public ResultCode subscribe(String request, boolean async) {
		Log.d("EVPHV_COMMON", CLASS_NAME + ":subscribe ---------->>>");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request:" + request);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Async  :" + async);
		ResultCode result = requestToTscAsyncSwitcher("_SUBSCRIBE_", request, async, null);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":subscribe <<<----------");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + result);
		return result;
	}

	public ResultCode unsubscribe(String request, boolean async) {
		Log.d("EVPHV_COMMON", CLASS_NAME + ":unsubscribe ---------->>>");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request:" + request);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Async  :" + async);
		ResultCode result = requestToTscAsyncSwitcher("_UNSUBSCRIBE_", request, async, null);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":unsubscribe <<<----------");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + result);
		return result;
	}

	public ResultCode vehicleDataUpload(String request, boolean async, String carSerial) {
		Log.d("EVPHV_COMMON", CLASS_NAME + ":vehicleDataUpload ---------->>>");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request    :" + request);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Async      :" + async);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--[CAN-BT] Id:" + carSerial);
		ResultCode result = requestToTscAsyncSwitcher("_VEHICLE_DATA_UPLOAD_", request, async, carSerial);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":vehicleDataUpload <<<----------");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + result);
		return result;
	}

	public ResultCode vehicleDiagnosticsDataUpload(String request, boolean async, String carSerial) {
		Log.d("EVPHV_COMMON", CLASS_NAME + ":vehicleDiagnosticsDataUpload ---------->>>");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request    :" + request);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Async      :" + async);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--[CAN-BT] Id:" + carSerial);
		ResultCode result = requestToTscAsyncSwitcher("_VEHICLE_DIAGNOSTICS_DATA_UPLOAD_", request, async, carSerial);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":vehicleDiagnosticsDataUpload <<<----------");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + result);
		return result;
	}

	public ResultCode vehicleWarningDataUpload(String request, boolean async, String carSerial) {
		Log.d("EVPHV_COMMON", CLASS_NAME + ":vehicleWarningDataUpload ---------->>>");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request    :" + request);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--Async      :" + async);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":--[CAN-BT] Id:" + carSerial);
		ResultCode result = requestToTscAsyncSwitcher("_VEHICLE_WARNING_DATA_UPLOAD_", request, async, carSerial);
		Log.d("EVPHV_COMMON", CLASS_NAME + ":vehicleWarningDataUpload <<<----------");
		Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + result);
		return result;
	}

	/**
	 * Static nested class that holds an explicit reference to its manager, so it can read the
	 * manager's listener and credentials from the background thread.
	 */
	static class InnerAsyncTask extends AsyncTask<String, Void, Void> {
		final HttpsClientManager manager;

		public InnerAsyncTask(HttpsClientManager manager) {
			this.manager = manager;
			Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":InnerAsyncTask ---------->>>");
			Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":InnerAsyncTask <<<----------");
		}

		/**
		 * Runs the same two-attempt authentication loop as the inline path, but passes itself to
		 * requestToTsc so that cancellation stops retries. All listener calls happen on this
		 * background thread.
		 */
		@Override
		protected Void doInBackground(String... params) {
			Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":InnerAsyncTask:doInBackground ---------->>>");
			Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":--Request Name:" + params[0]);
			Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":--Request     :" + params[1]);
			Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":--[CAN-BT] Id :" + params[2]);
			try {
				HttpsClientManagerUtils utils = new HttpsClientManagerUtils();
				String tscResponse = "";
				for (int i = 0; i <= 1; i++) {
					// params[1] may have been rewritten with a new assertion, so the second pass
					// sends the updated body.
					tscResponse = manager.requestToTsc(params[0], params[1], params[2], this);
					if (false == utils.isAuthenticationError(tscResponse)) {
						break;
					}
					String newToken = utils.updateSamlAssertion(manager._userId, manager._userPassword, manager._context);
					params[1] = utils.replaceSamlAssertion(params[1], newToken);
					// Checked after the token fetch and before the listener is notified, so a
					// cancelled task neither announces the token nor resends.
					if (true == isCancelled()) {
						break;
					}
					manager._callbackListener.onSamlAssertionUpdatedFromHttpsClientManager(newToken);
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":Listener.onSamlAssertionUpdatedFromHttpsClientManager");
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":>>>Param:[hidden]");
				}
				// A cancelled task delivers nothing, even when a response was received.
				if (false == isCancelled()) {
					manager._callbackListener.onCallbackFromHttpsClientManager(params[0], tscResponse);
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":Listener.onCallbackFromHttpsClientManager");
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":>>>Param:" + params[0]);
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":>>>Param:" + tscResponse);
				}
			/* errors raised after cancellation are not reported */
			} catch (EvphvException evphvException) {
				if (false == isCancelled()) {
					manager._callbackListener.onErrorFromHttpsClientManager(evphvException.getResultCode(), evphvException.getMessage());
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":Listener.onErrorFromHttpsClientManager");
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":>>>Param:" + evphvException.getResultCode());
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":>>>Param:" + evphvException.getMessage());
				}
			} catch (SocketException socketException) {
				if (false == isCancelled()) {
					Log.e("EVPHV_COMMON", manager.CLASS_NAME, socketException);
					ResultCode result = ResultCode.TSC_NO_CONNECTION;
					manager._callbackListener.onErrorFromHttpsClientManager(result, "");
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":Listener.onErrorFromHttpsClientManager");
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":>>>Param:" + result);
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":>>>Param:");
				}
			} catch (SocketTimeoutException socketTimeoutException) {
				if (false == isCancelled()) {
					Log.e("EVPHV_COMMON", manager.CLASS_NAME, socketTimeoutException);
					ResultCode result = ResultCode.TSC_TIMEOUT;
					manager._callbackListener.onErrorFromHttpsClientManager(result, "");
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":Listener.onErrorFromHttpsClientManager");
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":>>>Param:" + result);
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":>>>Param:");
				}
			} catch (NoHttpResponseException noHttpResponseException) {
				if (false == isCancelled()) {
					Log.e("EVPHV_COMMON", manager.CLASS_NAME, noHttpResponseException);
					ResultCode result = ResultCode.TSC_TIMEOUT;
					manager._callbackListener.onErrorFromHttpsClientManager(result, "");
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":Listener.onErrorFromHttpsClientManager");
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":>>>Param:" + result);
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":>>>Param:");
				}
			} catch (Exception e) {
				if (false == isCancelled()) {
					Log.e("EVPHV_COMMON", manager.CLASS_NAME, e);
					ResultCode result = ResultCode.NG;
					manager._callbackListener.onErrorFromHttpsClientManager(result, "");
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":Listener.onErrorFromHttpsClientManager");
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":>>>Param:" + result);
					Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":>>>Param:");
				}
			}
			Log.d("EVPHV_COMMON", manager.CLASS_NAME + ":InnerAsyncTask:doInBackground <<<----------");
			return null;
		}
	}
}
