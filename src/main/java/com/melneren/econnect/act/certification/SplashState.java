package com.melneren.econnect.act.certification;

/**
 * SplashStateHandler sets FINISHED whenever its message arrives, before it checks anything else.
 */
enum SplashState {
  INITIAL,  // 初期状態

  DISPLAYING,  // 画面表示中

  FINISHED; // 画面表示終了

}
