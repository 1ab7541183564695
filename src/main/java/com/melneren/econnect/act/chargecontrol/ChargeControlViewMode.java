/*
 * Two view modes: one for the reload button and one for initial display.
 */
package com.melneren.econnect.act.chargecontrol;

enum ChargeControlViewMode {
  RELOADBTN,       // リロードボタン
  INITIAL_VIEW    // 初期表示用
}
