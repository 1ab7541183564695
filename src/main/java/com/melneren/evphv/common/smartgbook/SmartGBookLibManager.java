package com.melneren.evphv.common.smartgbook;

import android.content.Context;

import app.telrabex.auth.GbmoInterface;

import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;

/**
 * Runs the GDC library calls (login, service requests, service-key install) for a manager. A
 * request runs on its own thread and reports the library's status (1 = OK) and the reply body
 * to the listener from that thread; a request cancelled before it ends reports nothing.
 */
public class SmartGBookLibManager {
    private static final String CLASS_NAME = "SmartGBookLibManager";

    private Context _context = null;
    private ISmartGBookLibListener _callbackListener = null;
    /** The request whose outcome is still wanted; cancelRequest clears it. */
    private volatile Thread _request = null;

    public SmartGBookLibManager(Context context, ISmartGBookLibListener listener) {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":SmartGBookLibManager ----------");
        _context = context;
        _callbackListener = listener;
    }

    /**
     * Logs in with ID and password at the URL of service key serviceKey, keeping the passport the
     * GDC returns. Returns the library status; the reply body is appended to requestInfo.
     */
    public static int idLoginWrapper(StringBuilder requestInfo, String serviceKey, String userId, String password, boolean storeSignature, Context context) {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":idLoginWrapper ---------->>>");
        int status = GbmoInterface.login(requestInfo, serviceKey, userId, password, storeSignature, context);
        Log.d("EVPHV_COMMON", CLASS_NAME + ":idLoginWrapper <<<----------");
        Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + status);
        return status;
    }

    /**
     * Logs in at the GDC (service key 01001). The outcome arrives with service key "01001".
     */
    public ResultCode executeLogin(final String userId, final String password, boolean async) {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":executeLogin ---------->>>");
        Log.d("EVPHV_COMMON", CLASS_NAME + ":--User Id:" + userId);
        return execute("01001", async, new Request() {
            public int run(StringBuilder response) {
                return idLoginWrapper(response, "01001", userId, password, true, _context);
            }
        });
    }

    /**
     * Posts an SPML request under serviceKey with the passport of the last login.
     */
    public ResultCode executeRequest(final String serviceKey, final String xml, boolean async) {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":executeRequest ---------->>>");
        Log.d("EVPHV_COMMON", CLASS_NAME + ":--Service Key:" + serviceKey);
        Log.d("EVPHV_COMMON", CLASS_NAME + ":--Request    :" + xml);
        return execute(serviceKey, async, new Request() {
            public int run(StringBuilder response) {
                return GbmoInterface.sendServiceRequest(response, serviceKey, xml, _context);
            }
        });
    }

    /**
     * Drops the outcome of the running request.
     */
    public void cancelRequest() {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":cancelRequest ----------");
        _request = null;
    }

    /**
     * Copies the bundled service keys (GBService.xml) into the app's files.
     */
    public ResultCode installServiceKey() {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":installServiceKey ---------->>>");
        int status = GbmoInterface.downloadServiceConfig(_context);
        Log.d("EVPHV_COMMON", CLASS_NAME + ":installServiceKey <<<----------");
        Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + status);
        return status == 1 ? ResultCode.OK : ResultCode.NG;
    }

    private interface Request {
        int run(StringBuilder response);
    }

    private synchronized boolean finish(Thread request) {
        if (_request != request) {
            return false;
        }
        _request = null;
        return true;
    }

    private ResultCode execute(final String serviceKey, boolean async, final Request request) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                StringBuilder response = new StringBuilder();
                int status;
                try {
                    status = request.run(response);
                } catch (Exception e) {
                    Log.e("EVPHV_COMMON", CLASS_NAME, e);
                    if (finish(this)) {
                        _callbackListener.onErrorFromSmartGBookLibManager(serviceKey);
                    }
                    return;
                }
                if (finish(this)) {
                    Log.d("EVPHV_COMMON", CLASS_NAME + ":Listener.onCallbackFromSmartGBookLibManager");
                    Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + serviceKey);
                    Log.d("EVPHV_COMMON", CLASS_NAME + ":>>>Param:" + status);
                    _callbackListener.onCallbackFromSmartGBookLibManager(serviceKey, status, response.toString());
                }
            }
        };
        synchronized (this) {
            _request = thread;
        }
        if (async) {
            thread.start();
        } else {
            thread.run();
        }
        Log.d("EVPHV_COMMON", CLASS_NAME + ":<<<Return:" + ResultCode.OK);
        return ResultCode.OK;
    }
}
