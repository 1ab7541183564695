/*
 * Once the media player is prepared, sets it to loop, so playback restarts from the beginning each
 * time it reaches the end.
 */
package com.melneren.econnect.act.chargecontrol;

import android.media.MediaPlayer;

import com.melneren.econnect.generic.AppLog;

class ChargeAlarmPreparedListener implements MediaPlayer.OnPreparedListener {

  ChargeAlarmPreparedListener(ChargeControl control) {
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    AppLog.log("EVPHV_UI", "ChargeControl: onPrepared()");
    mp.setLooping(true);
  }

}
