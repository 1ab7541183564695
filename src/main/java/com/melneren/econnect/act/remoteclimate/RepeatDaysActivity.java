/*
 * Shows seven day rows, each holding a check box, and sends taps on a row to its own toggle
 * listener, which is given this activity. onCreate picks one of two layouts from the display
 * metrics, looks up the rows and check boxes, then sets up click and focus so only the rows react.
 * The back key is consumed in dispatchKeyEvent and passed to handleBackEvent, which only logs. The
 * other lifecycle methods only log, apart from a garbage-collection request in onDestroy.
 */
package com.melneren.econnect.act.remoteclimate;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;

/**
 * Repeat days activity.
 */
public class RepeatDaysActivity extends Activity {
	/**
	 * Used as the prefix of every log line in this class.
	 */
	private static final String logTag = RepeatDaysActivity.class.getName();
	private LinearLayout dayRowLayout1 = null;
	private LinearLayout dayRowLayout2 = null;
	private LinearLayout dayRowLayout3 = null;
	private LinearLayout dayRowLayout4 = null;
	private LinearLayout dayRowLayout5 = null;
	private LinearLayout dayRowLayout6 = null;
	private LinearLayout dayRowLayout7 = null;
	/**
	 * The check boxes are package-private, unlike the rows, so other classes in this package can
	 * reach them.
	 */
	CheckBox dayCheckBox1 = null;
	CheckBox dayCheckBox2 = null;
	CheckBox dayCheckBox3 = null;
	CheckBox dayCheckBox4 = null;
	CheckBox dayCheckBox5 = null;
	CheckBox dayCheckBox6 = null;
	CheckBox dayCheckBox7 = null;
	
	/**
	 * Handles the back event. 
	 */
	private void handleBackEvent(){
		// Only entry and exit are logged, so a back press does nothing else on this screen.
		AppLog.info("EVPHV_UI", logTag + ".onBackEvent ---------->>>");
		

		AppLog.info("EVPHV_UI", logTag + ".onBackEvent <<<----------");
	}
	
	/**
	 * Dispatch the button key.
	 * @param event - KeyEvent.
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		AppLog.info("EVPHV_UI", logTag + ".dispatchKeyEvent ---------->>>");
		// Only the back key's down event is caught; it returns true at once, so the exit log below
		// is skipped and super.dispatchKeyEvent never sees that event. All other keys and actions
		// go to super.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			handleBackEvent();
			return true;
		}
		AppLog.info("EVPHV_UI", logTag + ".dispatchKeyEvent <<<----------");
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Called when the activity is created at first.
	 * @param savedInstanceState - Bundle.
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info("EVPHV_UI", logTag + ".onCreate ---------->>>");
		int viewResourceId = 0;
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// When EvUtils reports an unsupported wide screen, the standard layout is used, otherwise
		// the wvga one. The logs label these cases 360dp and 320dp.
		if(EvUtils.isWideScreenUnsupported(dm))
		{
			AppLog.info("EVPHV_UI",logTag + " 360dp");
			viewResourceId = R.layout.activity_repeat_days ;
		}else{
			AppLog.info("EVPHV_UI",logTag + " 320dp");
			viewResourceId = R.layout.activity_repeat_days_wvga;
		}
		
		// Both layouts must define every id looked up below. findViewById returns null for a
		// missing id, and the setClickable calls would then throw.
		setContentView(viewResourceId);
		
		// These lookups only work after setContentView has inflated the chosen layout.
		dayRowLayout1 = (LinearLayout)findViewById(R.id.repeat_days_row_layout_1);
		dayRowLayout2 = (LinearLayout)findViewById(R.id.repeat_days_row_layout_2);
		dayRowLayout3 = (LinearLayout)findViewById(R.id.repeat_days_row_layout_3);
		dayRowLayout4 = (LinearLayout)findViewById(R.id.repeat_days_row_layout_4);
		dayRowLayout5 = (LinearLayout)findViewById(R.id.repeat_days_row_layout_5);
		dayRowLayout6 = (LinearLayout)findViewById(R.id.repeat_days_row_layout_6);
		dayRowLayout7 = (LinearLayout)findViewById(R.id.repeat_days_row_layout_7);
		dayCheckBox1 = (CheckBox)findViewById(R.id.repeat_days_row_layout_1_col_2_checkbox);
		dayCheckBox2 = (CheckBox)findViewById(R.id.repeat_days_row_layout_2_col_2_checkbox);
		dayCheckBox3 = (CheckBox)findViewById(R.id.repeat_days_row_layout_3_col_2_checkbox);
		dayCheckBox4 = (CheckBox)findViewById(R.id.repeat_days_row_layout_4_col_2_checkbox);
		dayCheckBox5 = (CheckBox)findViewById(R.id.repeat_days_row_layout_5_col_2_checkbox);
		dayCheckBox6 = (CheckBox)findViewById(R.id.repeat_days_row_layout_6_col_2_checkbox);
		dayCheckBox7 = (CheckBox)findViewById(R.id.repeat_days_row_layout_7_col_2_checkbox);

		// Rows take the clicks; the check boxes only show the state.
		dayRowLayout1.setClickable(true);
		dayRowLayout2.setClickable(true);
		dayRowLayout3.setClickable(true);
		dayRowLayout4.setClickable(true);
		dayRowLayout5.setClickable(true);
		dayRowLayout6.setClickable(true);
		dayRowLayout7.setClickable(true);
		dayRowLayout1.setFocusable(true);
		dayRowLayout2.setFocusable(true);
		dayRowLayout3.setFocusable(true);
		dayRowLayout4.setFocusable(true);
		dayRowLayout5.setFocusable(true);
		dayRowLayout6.setFocusable(true);
		dayRowLayout7.setFocusable(true);
		// With the check boxes neither clickable nor focusable, touches and focus go to the
		// enclosing row, so a tap anywhere on the row reaches that row's listener.
		dayCheckBox1.setClickable(false);
		dayCheckBox2.setClickable(false);
		dayCheckBox3.setClickable(false);
		dayCheckBox4.setClickable(false);
		dayCheckBox5.setClickable(false);
		dayCheckBox6.setClickable(false);
		dayCheckBox7.setClickable(false);
		dayCheckBox1.setFocusable(false);
		dayCheckBox2.setFocusable(false);
		dayCheckBox3.setFocusable(false);
		dayCheckBox4.setFocusable(false);
		dayCheckBox5.setFocusable(false);
		dayCheckBox6.setFocusable(false);
		dayCheckBox7.setFocusable(false);
		// Each row, 1 to 7, gets its own listener class, numbered like the row.
		dayRowLayout1.setOnClickListener(new RepeatDaysToggleListener1(this));
		dayRowLayout2.setOnClickListener(new RepeatDaysToggleListener2(this));
		dayRowLayout3.setOnClickListener(new RepeatDaysToggleListener3(this));
		dayRowLayout4.setOnClickListener(new RepeatDaysToggleListener4(this));
		dayRowLayout5.setOnClickListener(new RepeatDaysToggleListener5(this));
		dayRowLayout6.setOnClickListener(new RepeatDaysToggleListener6(this));
		dayRowLayout7.setOnClickListener(new RepeatDaysToggleListener7(this));
		AppLog.info("EVPHV_UI", logTag + ".onCreate <<<----------");
	}

	/**
	 * Called when the activity is destroyed.
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.info("EVPHV_UI", logTag + ".onDestroy ----------");
		// Only asks the VM to collect garbage; the VM may ignore the request.
		System.gc();
	}

	/**
	 * Called when the activity is paused.
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AppLog.info("EVPHV_UI", logTag + ".onPause ----------");
	}

	/**
	 * Called when the activity is started or resumed.
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppLog.info("EVPHV_UI", logTag + ".onResume ---------->>>");

		AppLog.info("EVPHV_UI", logTag + ".onResume <<<----------");
	}
}
