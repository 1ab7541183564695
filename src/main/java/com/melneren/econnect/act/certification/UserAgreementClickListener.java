/*
 * Forwards a view click to the user agreement activity's onAgreeClick, passing the clicked view
 * along.
 */
package com.melneren.econnect.act.certification;

import android.view.View;

class UserAgreementClickListener implements View.OnClickListener {

  UserAgreementClickListener(final UserAgreementActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onAgreeClick(v);
  }

  private final UserAgreementActivity activity;

}
