/*
 * Ends the splash display when its message arrives, and moves on to the next screen once the
 * update processing has also finished. The activity given at construction is only checked for
 * being destroyed; the message's obj supplies the activity whose state is changed and which is
 * finished, so obj must be a SplashActivity.
 */
package com.melneren.econnect.act.certification;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.melneren.econnect.generic.AppLog;

class SplashStateHandler extends Handler {

  SplashStateHandler(SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    AppLog.log("EVPHV_UI", SplashActivity.className + " mHandler.handleMessage ---------->>>");
    AppLog.log("EVPHV_UI", SplashActivity.className + "FLG:" + activity.mDestroyed);
    // A destroyed activity must not start another screen, so the message is dropped with no state
    // change.
    if (activity.mDestroyed) {
      return;
    }

    // スプラッシュ画面の処理が終了
    SplashActivity splash = (SplashActivity) msg.obj;

    AppLog.log("EVPHV_UI", SplashActivity.className + " mSplashState=" + splash.mSplashState.toString());
    AppLog.log("EVPHV_UI", SplashActivity.className + " mProcState=" + splash.mProcState.toString());

    splash.mSplashState = SplashState.FINISHED;
    // The transition needs both the splash display and the update processing done, plus a next
    // intent; otherwise the splash is only marked finished.
    if ((splash.mProcState == UpdateProcState.FINISHED) && (splash.mNextIntent != null)) {
      splash.mNextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // 次画面へ遷移
      splash.startActivity(splash.mNextIntent);
      splash.finish();
    }

    AppLog.log("EVPHV_UI", SplashActivity.className + " mSplashState=" + splash.mSplashState.toString());
    AppLog.log("EVPHV_UI", SplashActivity.className + " mProcState=" + splash.mProcState.toString());
    AppLog.log("EVPHV_UI", SplashActivity.className + " mHandler.handleMessage <<<----------");
  }

  private final SplashActivity activity;

}
