/*
 * Runs the launch splash screen and decides which screen follows it. onResume binds the core
 * service, and once it connects, checkPermission requests runtime permissions and then calls
 * checkAutoLogin. That either picks the login or first-run registration screen, or starts an
 * automatic login. An automatic login updates authentication data, then initialization data, and
 * the result picks the main screen or the user agreement screen. Any failure goes to
 * onUpdateError, which branches on mProcState, so that field must name the step in progress before
 * the call. tryShowNextScreen starts mNextIntent only once the required states are FINISHED.
 */
package com.melneren.econnect.act.certification;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.EvUtils;
import com.melneren.econnect.generic.AppLog;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.lib.api.CertificationManager;
import com.melneren.evphv.lib.api.ICertificationListener;
import com.melneren.evphv.lib.api.SettingManager;
import com.melneren.evphv.lib.core.CoreServiceManager;
import com.melneren.evphv.lib.core.ICoreServiceListener;

public class SplashActivity extends CertificationBase
	implements ICoreServiceListener, ICertificationListener
{
	/**
	 * Prefix for every log line and method tag written by this class.
	 */
	static final String className = SplashActivity.class.getName();
	
	// 定数 //
	private static final int REQUEST_PERMISSIONS = 0x10;

	// 内部変数 //
	private CoreServiceManager mCoreServiceManager = null;
	/**
	 * Fetched from the core service manager in onCreate; onPause and onResume both call
	 * cancelUpdate on it before the service is unbound or bound again.
	 */
	private CertificationManager mCertificationManager = null;
	private SettingManager mSettingManager = null;

	/**
	 * Splash display state, set to DISPLAYING on each resume. With automatic login off,
	 * tryShowNextScreen navigates only once this is FINISHED, and no method of this class sets
	 * that value. Package-private, so other classes in this package can reach it.
	 */
	SplashState mSplashState = null;

	/**
	 * Certification step in progress: INITIAL on resume, UPDATING_AUTHENTICATION while logging in,
	 * UPDATING_INITIALIZATION_DATA after that, an _ERROR value once an error dialog is shown,
	 * FINISHED once mNextIntent is chosen.
	 */
	UpdateProcState mProcState = null;

	/**
	 * Screen to open next; tryShowNextScreen only logs while this is still null.
	 */
	Intent mNextIntent = null;

	/**
	 * Set true in onDestroy; package-private so other classes in this package can read it.
	 */
	boolean mDestroyed = false;

	private ProgressBar mProgressBar = null;
	
	/**
	 * Set on the first check, so permissions are requested at most once per activity instance;
	 * later service connections go straight to checkAutoLogin.
	 */
	private boolean mPermissionFlg = false;

	/**
	 * Gets a message carrying this activity 3500 ms after each onResume.
	 */
	private final Handler mTimeoutHandler = new SplashStateHandler(this);

	/**
	 * Gets the hidden base layout 500 ms after each onResume.
	 */
	private final Handler mLayoutHandler = new CautionMessageHandler(this);

	/**
	 * ICertificationListener 実装
	 */
	@Override
	public void onUpdateAuthenticationData(CertificationManager certification)
	{
		// Runs when the automatic-login authentication update succeeds: clears the first-login
		// flag and starts the initialization-data update, whose result comes back to
		// onUpdateInitializationData or onUpdateError.
		String sMethodName = className + ".onUpdateAuthenticationData";
		AppLog.debug( "EVPHV_UI", sMethodName + " ---------->>>" );
		AppLog.debug( "EVPHV_UI", className + " mSplashState=" + mSplashState.toString() );
		AppLog.debug( "EVPHV_UI", className + " mProcState=" + mProcState.toString() );

		SharedPreferences preferences = EvUtils.getAppPreferences(this);
		// Defaults to true, so a fresh install with nothing stored counts as the first login.
		boolean isInitialTime = preferences.getBoolean("_FIRST_LOGIN_", true);
		if (isInitialTime)
		{
			AppLog.debug("EVPHV_UI", className + " InitialFlag=" + isInitialTime);
			// 初回ログインフラグを解除する
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("_FIRST_LOGIN_", false);
			// Stored synchronously; on the next launch checkAutoLogin reads false here and skips
			// installServiceKey.
			editor.commit();
		}
		else
		{
			AppLog.debug("EVPHV_UI", className + " InitialFlag=" + isInitialTime);
		}

		// 初期化データを更新する  
		ResultCode result = mCertificationManager.initializationDataUpdate(this);

		AppLog.debug("EVPHV_UI", className + " result=" + result);

		// Both branches set the same state. On failure it must be set before the direct
		// onUpdateError call, so that method takes its initialization-data branch; e.g.
		// TSC_INVALID_INITIALIZATION_DATA leads to the support center screen.
		if (result == ResultCode.OK)
		{
			mProcState = UpdateProcState.UPDATING_INITIALIZATION_DATA;
		}
		else
		{
			mProcState = UpdateProcState.UPDATING_INITIALIZATION_DATA;
			onUpdateError(result, "", "", mCertificationManager);
		}

		AppLog.debug("EVPHV_UI", className + " mSplashState=" + mSplashState.toString());
		AppLog.debug("EVPHV_UI", className + " mProcState=" + mProcState.toString());

		AppLog.debug("EVPHV_UI", sMethodName + " <<<----------");

	}

	@Override
	public void onUpdateInitializationData(CoreServiceManager.VehicleInfo vehicleInfo, CertificationManager certification)
	{
		String sMethodName = className + ".onUpdateInitialization";
		AppLog.debug( "EVPHV_UI", sMethodName + " ---------->>>" );
		AppLog.debug( "EVPHV_UI", className + " mSplashState=" + mSplashState.toString() );
		AppLog.debug( "EVPHV_UI", className + " mProcState=" + mProcState.toString() );

		// FINISHED is set first, so tryShowNextScreen can navigate straight away when automatic
		// login is on.
		mProcState = UpdateProcState.FINISHED;

		// 使用開始済みの場合はメイン画面、それ以外は利用規約画面へ遷移する
		if( vehicleInfo != null && vehicleInfo.getActivatedFlag().equals( "TRUE" ) )
		{
			// Only the exact string TRUE counts as activated; a null vehicleInfo or any other
			// value, such as "true", leads to the user agreement screen.
			mNextIntent = new Intent( this, Main.class );
		}
		else
		{
			mNextIntent = new Intent( this, UserAgreementActivity.class );
		}

		tryShowNextScreen();

		AppLog.debug( "EVPHV_UI", className + " mSplashState=" + mSplashState.toString() );
		AppLog.debug( "EVPHV_UI", className + " mProcState=" + mProcState.toString() );

		AppLog.debug( "EVPHV_UI", sMethodName + " <<<----------" );
	}

	/**
	 * This and the next two certification callbacks have empty bodies, so those results cause no
	 * action on this screen.
	 */
	@Override
	public void onUpdateUnsubscribe(CertificationManager certification)
	{
	}

	@Override
	public void onUpdateCanBtActivation(String keyValue, CertificationManager certification)
	{
	}

	@Override
	public void onUpdateSubscribe(CoreServiceManager.VehicleInfo vehicleInfo, CertificationManager certification)
	{
	}

	@Override
	public void onUpdateError( ResultCode resultCode, String errorMessage, String errorMessageEx, CertificationManager certification )
	{
		// Handles a failed update, whether reported by the certification manager or called here
		// directly with empty messages when a request could not be started. It hides the progress
		// bar and branches on mProcState; in any other state it only logs.
		String sMethodName = className + ".onUpdateError";
		AppLog.debug( "EVPHV_UI", sMethodName + " ---------->>>" );
		AppLog.debug( "EVPHV_UI", className + " resultCode=" + resultCode );
		AppLog.debug( "EVPHV_UI", className + " errorMessage=" + errorMessage );
		AppLog.debug( "EVPHV_UI", className + " errorMessageEx=" + errorMessageEx);
		AppLog.debug( "EVPHV_UI", className + " mSplashState=" + mSplashState.toString() );
		AppLog.debug( "EVPHV_UI", className + " mProcState=" + mProcState.toString() );

		mProgressBar.setVisibility( View.INVISIBLE );

		if ( mProcState == UpdateProcState.UPDATING_AUTHENTICATION )
		{	
			// 認証データ更新処理失敗時
			AlertDialog.Builder builder = new AlertDialog.Builder( this ); 
			
			// Once in this error state, a further onUpdateError call matches neither branch and
			// shows no second dialog.
			mProcState = UpdateProcState.UPDATING_AUTHENTICATION_ERROR;
			// Holds the resolved message text. Example: GDC_STATUS_ERROR with errorMessage "31"
			// shows EVPHV01010E with Cancel and Retry. Another code with "101004" shows
			// EVPHV01021E. An unmatched message, including the empty one passed from
			// checkAutoLogin, shows EVPHV01005E with only OK.
			String nErrorMessageId=null;
			if ( resultCode == ResultCode.GDC_STATUS_ERROR && 
					( String.valueOf( 30 ).equals( errorMessage ) || String.valueOf( 31 ).equals( errorMessage ) )
				)
			{
				nErrorMessageId = getText( R.string.EVPHV01010E ).toString();
				// Both listeners get this activity; only this status-error case offers a retry.
				builder.setNegativeButton(R.string.Cancel,new SplashServiceConnectListener(this));
				builder.setPositiveButton(R.string.Retry, new SplashDialogRetryListener(this));
			}
			else
			{
				// それ以外のエラー				
				if( errorMessage.equals( "101003" ))
				{
					nErrorMessageId = getText( R.string.EVPHV01020E ).toString(); 
				}
				else if( errorMessage.equals( "101004" ))
				{
					nErrorMessageId = getText( R.string.EVPHV01021E ).toString(); 
				}
				else if( errorMessage.equals( "101005" ))
				{
					nErrorMessageId = getText( R.string.EVPHV01022E ).toString(); 
				}
				else if( errorMessage.equals( "101006" ))
				{
					nErrorMessageId = getText( R.string.EVPHV01023E ).toString(); 
				}
				else
				{
					nErrorMessageId = getText( R.string.EVPHV01005E ).toString(); 
				}
				builder.setPositiveButton("OK", new SplashDialogDismissListener(this));
			}	
			
			
			builder.setMessage( nErrorMessageId );
			// Not cancelable, so the dialog closes only through its buttons.
			builder.setCancelable( false );
			builder.show();
			
		}
		else if ( mProcState == UpdateProcState.UPDATING_INITIALIZATION_DATA )
		{
			if ( resultCode == ResultCode.TSC_INVALID_INITIALIZATION_DATA )
			{ 
				// メッセージを表示せずに誘導コールセンター画面へ遷移する。
				mProcState = UpdateProcState.FINISHED;
				// mProcState is FINISHED first so tryShowNextScreen can start this intent; with
				// automatic login off it also waits for mSplashState to be FINISHED.
				mNextIntent = new Intent( this,  InducedSupportCenterActivity.class );

				tryShowNextScreen();
			}
			else
			{
				// Any other initialization failure shows EVPHV01010E with a single OK button.
				mProcState = UpdateProcState.UPDATING_INITIALIZATION_DATA_ERROR;

				String nErrorMessageId = getText( R.string.EVPHV01010E ).toString();

				AlertDialog.Builder builder = new AlertDialog.Builder( this ); 
				builder.setMessage( nErrorMessageId );
				builder.setCancelable( false );
				builder.setPositiveButton("OK", new SplashDialogCloseListener(this));
				builder.show();
			}
		}

		AppLog.debug( "EVPHV_UI", className + " mSplashState=" + mSplashState.toString() );
		AppLog.debug( "EVPHV_UI", className + " mProcState=" + mProcState.toString() );

		AppLog.debug( "EVPHV_UI", sMethodName + " <<<----------" );
	}

	/**
	 * Activity Method
	 */

	// 自動ログイン判定
	private void checkAutoLogin()
	{
		// Runs after the permission step. On first login it installs the service key. With
		// automatic login on, it starts the authentication update using the last stored
		// credentials; otherwise it chooses the next screen directly.
		String sMethodName = className + ".checkAutoLogin";
		AppLog.debug("EVPHV_UI", sMethodName + " ---------->>>");
		SharedPreferences preferences = EvUtils.getAppPreferences(this);
		boolean isInitialTime = preferences.getBoolean("_FIRST_LOGIN_", true);
		if (isInitialTime)
		{
			mCertificationManager.installServiceKey();
		}

		AppLog.debug("EVPHV_UI", className + " getAutomaticLogin()==" + mSettingManager.getAutomaticLogin());

		if ( mSettingManager.getAutomaticLogin() )
		{
			AppLog.debug("EVPHV_UI", className + " AutomaticLogin=true");

			// 自動ログイン
			String userId = preferences.getString("_LAST_LOGIN_USER_ID_", "");
			// Both values fall back to empty strings when nothing is stored, and they are still
			// passed to authenticationDataUpdate.
			String passwd = preferences.getString("_LAST_LOGIN_PASSWORD_", "");

			AppLog.debug("EVPHV_UI", className + "Last userId=" + userId);

			ResultCode result;

			result = ResultCode.OK;

			if (result == ResultCode.OK)
			{
				// 認証データ更新処理
				mCertificationManager.cancelUpdate();

				// Any pending update is cancelled before the new request, and the progress bar is
				// shown while it runs; onUpdateError and the next onResume hide it again.
				mProgressBar.setVisibility( View.VISIBLE );

				// This activity is the listener, so the outcome arrives in
				// onUpdateAuthenticationData or onUpdateError.
				result = mCertificationManager.authenticationDataUpdate(userId, passwd, this);

				if (result == ResultCode.OK)
				{
					AppLog.debug("EVPHV_UI", className + " authenticationDataUpdate() result=OK");
					mProcState = UpdateProcState.UPDATING_AUTHENTICATION;
				}
				else
				{
					AppLog.debug("EVPHV_UI", className + " authenticationDataUpdate() result!=NG");
					// State is set before the direct onUpdateError call, so that method shows the
					// authentication error dialog.
					mProcState = UpdateProcState.UPDATING_AUTHENTICATION;
					onUpdateError(result, "", "", mCertificationManager);
				}
			}
		}
		else
		{
			AppLog.debug("EVPHV_UI", className + " AutomaticLogin=false");

			// Re-reads the same first-login key: a first run goes to registration, and any later
			// run goes to the login screen.
			boolean isInitial = preferences.getBoolean("_FIRST_LOGIN_", true);
			if (isInitial)
			{
				AppLog.debug("EVPHV_UI", className + " InitialFlag=true");
				// 初回起動
				mNextIntent = new Intent( this, RegistrationNaviStartActivity.class );
			
			}
			else
			{
				AppLog.debug("EVPHV_UI", className + " InitialFlag=false");
				mNextIntent = new Intent( this, LoginActivity.class );
			}
			// With automatic login off, tryShowNextScreen also needs mSplashState FINISHED, so
			// this call does nothing until then.
			mProcState = UpdateProcState.FINISHED;
			tryShowNextScreen();
		}
		AppLog.debug("EVPHV_UI", sMethodName + " <<<----------");
	}

	// 権限を取得
	private void checkPermission()
	{
		String sMethodName = className + " getPermission";
		// The SDK level decides which phone permission is checked and requested.
		int osVersion = Build.VERSION.SDK_INT;
		AppLog.debug("EVPHV_UI", sMethodName + " ---------->>>");

		if ( !mPermissionFlg )
		{
			AppLog.debug("EVPHV_UI", className + " mPermissionFlg=false");
			// Set before any request, so a later service connection does not ask again.
			mPermissionFlg = true;
			int externalStorage = ContextCompat.checkSelfPermission(
					getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE );
			int fineLocation = ContextCompat.checkSelfPermission(
					getApplication(), Manifest.permission.ACCESS_FINE_LOCATION );
			int cowesLocation = ContextCompat.checkSelfPermission(
					getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION );
			int phoneNumber = ContextCompat.checkSelfPermission(
					getApplication(), Manifest.permission.READ_PHONE_STATE );
			int readPhoneNumbers = ContextCompat.checkSelfPermission(
					getApplication(), Manifest.permission.READ_PHONE_NUMBERS );
			// Android 11以上では READ_PHONE_STATE の代わりに READ_PHONE_NUMBERS を確認する
			if ( ( externalStorage != PackageManager.PERMISSION_GRANTED
					|| fineLocation != PackageManager.PERMISSION_GRANTED
					|| cowesLocation != PackageManager.PERMISSION_GRANTED
					|| ( phoneNumber != PackageManager.PERMISSION_GRANTED && osVersion < Build.VERSION_CODES.R )
					|| ( readPhoneNumbers != PackageManager.PERMISSION_GRANTED &&  osVersion >= Build.VERSION_CODES.R ) )
			)
			{
				// Example: on API 29 with READ_PHONE_NUMBERS denied and the other four granted, no
				// request is made. On API 30 that same denial triggers a request that lists
				// READ_PHONE_NUMBERS in place of READ_PHONE_STATE.
				if(osVersion < Build.VERSION_CODES.R)
				{
					// The answer arrives in onRequestPermissionsResult, which continues with
					// checkAutoLogin.
					ActivityCompat.requestPermissions(this, new String[] {
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.READ_PHONE_STATE
							}, REQUEST_PERMISSIONS);
				}
				else
				{
					ActivityCompat.requestPermissions(this, new String[] {
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.READ_PHONE_NUMBERS
							}, REQUEST_PERMISSIONS);
				}
			}
			else
			{
				checkAutoLogin();
			}
		}
		else
		{
			AppLog.debug("EVPHV_UI", className + " mPermissionFlg=true");
			checkAutoLogin();
		}
		AppLog.debug("EVPHV_UI", className + ".getPermission <<<----------");
	}

	// ログイン画面シーケンス開始
	final void showLoginScreen()
	{
		// Package-private entry that routes straight to the login screen. Other classes in this
		// package can call it, and it obeys the same state checks in tryShowNextScreen.
		String sMethodName = className + ".showLoginScreen";
		AppLog.debug( "EVPHV_UI", sMethodName + " ---------->>>" );
		mNextIntent = new Intent( this, LoginActivity.class );

		mProcState = UpdateProcState.FINISHED;
		tryShowNextScreen();

		AppLog.debug( "EVPHV_UI", sMethodName + " <<<----------" );
	}

	// 次画面へ遷移する
	private void tryShowNextScreen()
	{
		String sMethodName = className + ".tryShowNextScreen";
		AppLog.debug( "EVPHV_UI", sMethodName + " ---------->>>" );

		// With automatic login on, splash state is ignored and navigation happens once the process
		// is FINISHED. With it off, both states must be FINISHED, so whichever call finds both
		// finished does the navigation.
		boolean isAutoLogin = mSettingManager.getAutomaticLogin();
		if ( isAutoLogin )
		{
			AppLog.debug("EVPHV_UI", className + " AutoLogin=true");
			if ( mProcState == UpdateProcState.FINISHED )
			{
				if ( mNextIntent == null )
				{
					AppLog.debug("EVPHV_UI", className + " mNextIntent=null");
				}
				else
				{
					// The new screen starts with NEW_TASK and CLEAR_TOP, and finish() removes the
					// splash so Back does not return to it.
					mNextIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
					startActivity( mNextIntent );
					finish();
				}
			}
		}
		else
		{
			if ( ( mSplashState == SplashState.FINISHED ) && ( mProcState  == UpdateProcState.FINISHED ) )
			{
				if ( mNextIntent == null )
				{
					AppLog.debug("EVPHV_UI", className + " mNextIntent=null");
				}
				else
				{
					mNextIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
					startActivity( mNextIntent );
					finish();
				}
			}
		}
		AppLog.debug( "EVPHV_UI", sMethodName + " <<<----------" );
	}

	/**
	 * Activity 実装
	 */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		String sMethodName = className + ".onCreate";
		AppLog.debug( "EVPHV_UI", sMethodName + " ---------->>>" );

		// Holds the layout resource id chosen below.
		int pixel = 0;

		// タイトルバーを非表示にする(スプラッシュ画面をフルスクリーンにする)
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		// windowManegerから幅を取得する(単位はピクセル)
		DisplayMetrics metrics = new DisplayMetrics();
		// Display width picks the layout: the 360 dp variant when isWidthAtLeast360Dp holds,
		// otherwise the 320 dp one.
		getWindowManager().getDefaultDisplay().getMetrics( metrics );

		// 360dpである場合
		if ( EvUtils.isWidthAtLeast360Dp( metrics ) )
		{
			AppLog.debug( "EVPHV_UI", className + " 360dp" );
			pixel = R.layout.activity_splash_360;
		}
		else
		{
			AppLog.debug( "EVPHV_UI", className + " 320dp" );
			pixel = R.layout.activity_splash_320;
		}

		setContentView( pixel );

		// The managers are fetched once here; onResume and onPause call mCoreServiceManager
		// without a null check.
		mCoreServiceManager = CoreServiceManager.getInstance( this );
		mCertificationManager = mCoreServiceManager.getCertificationManager();
		mSettingManager = mCoreServiceManager.getSettingManager();
		// Both layouts need this view, because onResume and onUpdateError use mProgressBar without
		// a null check.
		mProgressBar = (ProgressBar)findViewById( R.id.apt_spa_prg );

		AppLog.debug( "EVPHV_UI", sMethodName + " <<<----------" );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mDestroyed = true;

		String sMethodName = className + ".onDestroy";
		AppLog.debug( "EVPHV_UI", sMethodName + " ----------" );
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		String sMethodName = className + ".onPause";
		AppLog.debug( "EVPHV_UI", sMethodName + " ----------" );

		// Every pause cancels pending updates and unbinds; onResume binds again and the flow
		// restarts from INITIAL.
		if ( mCertificationManager != null )
		{
			mCertificationManager.cancelUpdate();
		}

		if ( mSettingManager != null )
		{
			mSettingManager.cancelUpdate();
		}

		mCoreServiceManager.unbindService();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		String sMethodName = className + " onRequestPermissionsResult";
		AppLog.debug("EVPHV_UI", sMethodName + " ---------->>>");
		// requestCode and grantResults are not examined, so login continues whether or not the
		// permissions were granted.
		checkAutoLogin();
		AppLog.debug("EVPHV_UI", className + ".onRequestPermissionsResult <<<----------");
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		String sMethodName = className + ".onResume";
		AppLog.debug( "EVPHV_UI", sMethodName + " ----------" );

		// Each resume resets both states and hides the progress bar before the flow restarts.
		mProcState = UpdateProcState.INITIAL;

		mProgressBar.setVisibility( View.INVISIBLE );

		mSplashState = SplashState.DISPLAYING;

		LinearLayout layout = (LinearLayout)findViewById( R.id.apt_spa_base );
		// The base layout starts hidden and is handed to mLayoutHandler after 500 ms;
		// mTimeoutHandler gets this activity after 3500 ms.
		layout.setVisibility( View.GONE );
		mLayoutHandler.sendMessageDelayed( mLayoutHandler.obtainMessage( 0, layout ), 500 );
		mTimeoutHandler.sendMessageDelayed( mTimeoutHandler.obtainMessage( 0, this ), 3500 );

		if ( mCertificationManager != null )
		{
			mCertificationManager.cancelUpdate();
		}

		if ( mSettingManager != null )
		{
			mSettingManager.cancelUpdate();
		}

		// Binding comes last, after the cancels, so onServiceConnected starts a fresh permission
		// and login check.
		mCoreServiceManager.bindService( this );
	}

	/**
	 * ICoreServiceListener 実装
	 */

	@Override
	public void onServiceConnected()
	{
		String sMethodName = className + ".onServiceConnected";
		AppLog.debug( "EVPHV_UI", sMethodName + " ----------" );

		// The service connection is the only trigger for the permission check and the rest of the
		// login flow.
		checkPermission ();
	}

	@Override
	public void onServiceDisconnected()
	{
		// A disconnect is only logged; no state is reset.
		String sMethodName = className + ".onServiceDisconnected";
		AppLog.debug( "EVPHV_UI", sMethodName + " ----------" );
	}
}
