/*
 * Stand-in for the Facebook SDK 3 Request (see Session): a status update on an opened session is
 * kept in getPostedStatuses() and answered with success on the main looper; without an opened
 * session it is answered with an error.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private static final List<String> posted = new ArrayList<String>();

    private final Session session;
    private final String message;
    private final Callback callback;

    private Request(Session session, String message, Callback callback) {
        this.session = session;
        this.message = message;
        this.callback = callback;
    }

    public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
        return new Request(session, message, callback);
    }

    /** The status updates posted so far, oldest first. */
    public static synchronized List<String> getPostedStatuses() {
        return new ArrayList<String>(posted);
    }

    public void executeAsync() {
        final Response response;
        if (session == null || !session.isOpened()) {
            response = new Response(new FacebookRequestError("The session is not open."));
        } else {
            synchronized (Request.class) {
                posted.add(message);
            }
            response = new Response(null);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
