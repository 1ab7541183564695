/*
 * Stand-in for the Facebook SDK 3 Session (a sign-in service, not rebuilt; the served SDK needs a
 * support library that is not served). It signs in at once when asked: the session opens with the
 * asked permissions and tells its callbacks on the main looper.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        List<String> permissions = new ArrayList<String>();
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * The behaviour is ignored here.
         */
        public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private static Session active;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public boolean isOpened() {
        return state != SessionState.CREATED;
    }

    /**
     * Always false in this stub, whatever the state; the SDK's Session reports true once the
     * session has been closed.
     */
    public boolean isClosed() {
        return false;
    }

    public void openForPublish(OpenRequest request) {
        if (request.callback != null) {
            addCallback(request.callback);
        }
        permissions.addAll(request.permissions);
        changeState(SessionState.OPENED);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        permissions.addAll(request.permissions);
        changeState(SessionState.OPENED_TOKEN_UPDATED);
    }

    /**
     * The login result is ignored here and false is always returned, where the SDK's Session uses
     * it to finish a login.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void changeState(final SessionState newState) {
        state = newState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }
}
