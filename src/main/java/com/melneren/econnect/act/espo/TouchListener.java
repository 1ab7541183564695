/*
 * Hands each touch on the view to the history activity's handleTouchEvent and returns its result,
 * which tells Android whether the touch was consumed.
 */
package com.melneren.econnect.act.espo;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
  final EspoHistoryActivity activity;

  TouchListener(EspoHistoryActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean res = this.activity.handleTouchEvent(event);
    return res;
  }
}
