/*
 * When run, fades the charge control contents container from full opacity down to 0.2 over 500 ms.
 */
package com.melneren.econnect.act.chargecontrol;

import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;

class DisplayFadeRunnable implements Runnable {

  DisplayFadeRunnable(final ChargeControl control) {
    this.control = control;
  }

  @Override
  public void run() {
    AppLog.log("EVPHV_UI", "ChargeControl: delayDisplay() - run()");
    AlphaAnimation animationOut = new AlphaAnimation(1.0f, 0.2f);
    animationOut.setDuration(500L);
    // The control is the animation listener, so it gets the start, end and repeat callbacks for
    // this fade.
    animationOut.setAnimationListener(control);
    // The control must contain this view id, or startAnimation throws on a null reference.
    final FrameLayout chargeControlUnit =
        (FrameLayout) control.findViewById(R.id.chargecontrol_contents_container_child);
    chargeControlUnit.startAnimation(animationOut);
  }

  private final ChargeControl control;

}
