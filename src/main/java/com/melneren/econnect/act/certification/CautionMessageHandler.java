/*
 * Handles a message by making the LinearLayout carried in its obj field visible, logging on entry
 * and on exit.
 */
package com.melneren.econnect.act.certification;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.melneren.econnect.generic.AppLog;

class CautionMessageHandler extends Handler {

  CautionMessageHandler(SplashActivity splashActivity) {
  }

  @Override
  public void handleMessage(Message msg) {
    AppLog.log("EVPHV_UI", SplashActivity.className + " mCautionMsgHandler.handleMessage ---------->>>");

    // obj must be a LinearLayout: another type fails this cast, and a null obj throws on the next
    // line.
    LinearLayout ll = (LinearLayout) msg.obj;
    ll.setVisibility(View.VISIBLE);

    AppLog.log("EVPHV_UI", SplashActivity.className + " mCautionMsgHandler.handleMessage <<<----------");

  }

}
