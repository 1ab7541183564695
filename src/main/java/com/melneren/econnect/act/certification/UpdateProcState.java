package com.melneren.econnect.act.certification;

/**
 * SplashStateHandler moves to the next screen only when this is FINISHED.
 */
enum UpdateProcState {
  INITIAL,  // 初期状態

  UPDATING_AUTHENTICATION,  // 認証を更新中

  UPDATING_AUTHENTICATION_ERROR,  // 認証を更新中にエラーが発生

  UPDATING_INITIALIZATION_DATA, // 初期化データを更新中

  UPDATING_INITIALIZATION_DATA_ERROR,  // 初期化データを更新中にエラーが発生

  FINISHED; // 更新処理終了

}
