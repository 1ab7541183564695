/*
 * Forwards each checked-button change of a RadioGroup to the history activity's onIndicator,
 * passing the checked button's id unchanged.
 */
package com.melneren.econnect.act.espo;

import android.widget.RadioGroup;

class HistoryRadioListener implements RadioGroup.OnCheckedChangeListener
{
  final EspoHistoryActivity activity;

  HistoryRadioListener(EspoHistoryActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId)
  {
    activity.onIndicator(checkedId);
  }
}
