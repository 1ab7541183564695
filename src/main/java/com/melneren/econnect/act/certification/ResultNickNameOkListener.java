/*
 * Forwards a view click to the activity's onOK method, passing the clicked view along unchanged.
 */
package com.melneren.econnect.act.certification;

import android.view.View;

class ResultNickNameOkListener implements View.OnClickListener {

  ResultNickNameOkListener(final ResultNickNameActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onOK(v);
  }

  private final ResultNickNameActivity activity;

}
