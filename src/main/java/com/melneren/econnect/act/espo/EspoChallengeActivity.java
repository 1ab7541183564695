/*
 * Shows the challenge tab: five badge buttons, each lit when the report holds level "3" for it,
 * with a trend icon taken from the badge's previous level, plus badge dialogs and SNS sharing of
 * the badges earned. On create and on every resume, the report is pulled from the parent tab
 * activity and passed to updateBadges, which stores it in currentStatus. The badge click handlers,
 * the share builders and getSelectedBadgeNames all read that stored report, so they rely on it
 * being set first. Opening the share flow through shareScreenshot disables the page's buttons, and
 * closeSnsMenu enables them again. The back key goes to the home tab only while the SNS menu is
 * closed.
 */
package com.melneren.econnect.act.espo;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.act.Main;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.DialogButtonWeightAdjuster;
import com.melneren.econnect.generic.EvUtils;

import java.text.MessageFormat;

/**
 * Challenge page
 * 
 */
public class EspoChallengeActivity extends SnsMenuActivity {

	// use class name for Log
	private static final String CLASS_NAME = EspoChallengeActivity.class
			.getName();

	// LEVEL 1
	private String stateOne = "1";
	// LEVEL 2
	private String stateTwo = "2";
	// LEVEL 3
	private String stateThree = "3";

	/**
	 * Parent tab activity, set in onCreate from getParent(). It supplies the report, is the
	 * context for every dialog and switches tabs, so it must be set before any of those run.
	 */
	EspoTabActivity tabActivity = null;
	// EcoDrivingReport
	private EcoDrivingReport currentStatus = null;

	/**
	 * update badges from the given report
	 * 
	 * @param status
	 *            eco driving report to show
	 */
	private void updateBadges(EcoDrivingReport status) {

		// Views are looked up on each call, not cached. Buttons and icons pair up by badge:
		// ignition with green, battery_mgnt with ranking, money with eco, mobile with mobile, and
		// level with status. status is dereferenced throughout, so a null report throws before
		// currentStatus is changed.
		ImageButton btnGreen = (ImageButton) this.findViewById(R.id.ignition);
		ImageButton btnRanking = (ImageButton) this
				.findViewById(R.id.battery_mgnt);
		ImageButton btnEcoMeister = (ImageButton) this.findViewById(R.id.money);
		ImageButton btnMobile = (ImageButton) this.findViewById(R.id.mobile);
		ImageButton btnStatus = (ImageButton) this.findViewById(R.id.level);

		// Each badge below follows the same two steps. The button background is "on" only when the
		// current value is exactly "3". The trend icon shows up for a last value of "1", stay for
		// "2" and down for "3", and is hidden for anything else, including null, since equals is
		// called on the constant. For example, current "3" with last "2" gives a lit button with
		// the stay icon.
		ImageView iconGreen = (ImageView) this.findViewById(R.id.icon_ignition);
		ImageView iconRanking = (ImageView) this
				.findViewById(R.id.icon_battery_mgnt);
		ImageView iconEcoMeister = (ImageView) this
				.findViewById(R.id.icon_money);
		ImageView iconMobile = (ImageView) this.findViewById(R.id.icon_mobile);
		ImageView iconStatus = (ImageView) this.findViewById(R.id.icon_level);

		/* button */
		if (stateThree.equals(status.getGreenFriend())) {
			btnGreen.setBackgroundResource(R.drawable.bt_badges_ignition_on);
		} else {
			btnGreen.setBackgroundResource(R.drawable.bt_badges_ignition_off);
		}
		/* last score */
		if (stateOne.equals(status.getLastGreenFriend())) {
			iconGreen.setImageResource(R.drawable.ic_up);
			iconGreen.setVisibility(View.VISIBLE);
		} else if (stateTwo.equals(status.getLastGreenFriend())) {
			iconGreen.setImageResource(R.drawable.ic_stay);
			iconGreen.setVisibility(View.VISIBLE);
		} else if (stateThree.equals(status.getLastGreenFriend())) {
			iconGreen.setImageResource(R.drawable.ic_down);
			iconGreen.setVisibility(View.VISIBLE);
		} else {
			iconGreen.setVisibility(View.INVISIBLE);
		}

		/* button */
		if (stateThree.equals(status.getRankingWarrior())) {
			btnRanking.setBackgroundResource(R.drawable.bt_badges_battery_on);
		} else {
			btnRanking.setBackgroundResource(R.drawable.bt_badges_battery_off);
		}
		/* last score */
		if (stateOne.equals(status.getLastRankingWarrior())) {
			iconRanking.setImageResource(R.drawable.ic_up);
			iconRanking.setVisibility(View.VISIBLE);
		} else if (stateTwo.equals(status.getLastRankingWarrior())) {
			iconRanking.setImageResource(R.drawable.ic_stay);
			iconRanking.setVisibility(View.VISIBLE);
		} else if (stateThree.equals(status.getLastRankingWarrior())) {
			iconRanking.setImageResource(R.drawable.ic_down);
			iconRanking.setVisibility(View.VISIBLE);
		} else {
			iconRanking.setVisibility(View.INVISIBLE);
		}

		/* button */
		if (stateThree.equals(status.getEcoMeister())) {
			btnEcoMeister.setBackgroundResource(R.drawable.bt_badges_money_on);
		} else {
			btnEcoMeister
					.setBackgroundResource(R.drawable.bt_badges_money_off);
		}
		/* last score */
		if (stateOne.equals(status.getLastEcoMeister())) {
			iconEcoMeister.setImageResource(R.drawable.ic_up);
			iconEcoMeister.setVisibility(View.VISIBLE);
		} else if (stateTwo.equals(status.getLastEcoMeister())) {
			iconEcoMeister.setImageResource(R.drawable.ic_stay);
			iconEcoMeister.setVisibility(View.VISIBLE);
		} else if (stateThree.equals(status.getLastEcoMeister())) {
			iconEcoMeister.setImageResource(R.drawable.ic_down);
			iconEcoMeister.setVisibility(View.VISIBLE);
		} else {
			iconEcoMeister.setVisibility(View.INVISIBLE);
		}

		// header label for vehicle type
		TextView labelEcoMeister = (TextView) this
				.findViewById(R.id.header_label);
		// Repeats the header label choice from onCreate so it follows vehicleType on every
		// refresh; any other vehicle type leaves the text unchanged.
		if ("_PHV_".equals(vehicleType)) {
			labelEcoMeister.setText(R.string.phv_chg_history);
		} else if ("_EV_".equals(vehicleType)) {
			labelEcoMeister.setText(R.string.ev_chg_history);
		}

		/* button */
		if (stateThree.equals(status.getMobileMaster())) {
			btnMobile.setBackgroundResource(R.drawable.bt_badges_mobile_on);
		} else {
			btnMobile.setBackgroundResource(R.drawable.bt_badges_mobile_off);
		}
		/* last score */
		if (stateOne.equals(status.getLastMobileMaster())) {
			iconMobile.setImageResource(R.drawable.ic_up);
			iconMobile.setVisibility(View.VISIBLE);
		} else if (stateTwo.equals(status.getLastMobileMaster())) {
			iconMobile.setImageResource(R.drawable.ic_stay);
			iconMobile.setVisibility(View.VISIBLE);
		} else if (stateThree.equals(status.getLastMobileMaster())) {
			iconMobile.setImageResource(R.drawable.ic_down);
			iconMobile.setVisibility(View.VISIBLE);
		} else {
			iconMobile.setVisibility(View.INVISIBLE);
		}

		/* button */
		if (stateThree.equals(status.getEcoStatus())) {
			btnStatus.setBackgroundResource(R.drawable.bt_badges_level_on);
		} else {
			btnStatus.setBackgroundResource(R.drawable.bt_badges_level_off);
		}
		/* last score */
		if (stateOne.equals(status.getLastEcoStatus())) {
			iconStatus.setImageResource(R.drawable.ic_up);
			iconStatus.setVisibility(View.VISIBLE);
		} else if (stateTwo.equals(status.getLastEcoStatus())) {
			iconStatus.setImageResource(R.drawable.ic_stay);
			iconStatus.setVisibility(View.VISIBLE);
		} else if (stateThree.equals(status.getLastEcoStatus())) {
			iconStatus.setImageResource(R.drawable.ic_down);
			iconStatus.setVisibility(View.VISIBLE);
		} else {
			iconStatus.setVisibility(View.INVISIBLE);
		}

		// Stored only after every view is updated; the click handlers and the share text read this
		// field.
		currentStatus = status;
	}

	/**
	 * generate badge names should be unlocked for SNS message
	 * 
	 * @return badge names
	 */
	private String getSelectedBadgeNames() {
		// badges and names must stay in the same order and both hold five entries, because the
		// loop below indexes them together up to 5.
		String[] badges = { currentStatus.getGreenFriend(),
				currentStatus.getMobileMaster(),
				currentStatus.getRankingWarrior(),
				currentStatus.getEcoMeister(), currentStatus.getEcoStatus() };

		// The eco badge name follows vehicleType: money for "_PHV_" and injection for any other
		// type, in line with the titles used in onBadgeEcoBtn.
		String[] names = {
				getString(R.string.ignition),
				getString(R.string.mobile),
				getString(R.string.battery_mgnt),
				getString("_PHV_".equals(vehicleType) ? R.string.money
						: R.string.injection), getString(R.string.level) };

		String brags = "";
		// Joins the names of badges at level "3" with commas and no spaces, putting no comma
		// before the first. If green and status are earned, the result is names[0] + "," +
		// names[4]; if none are earned, it is an empty string.
		for (int i = 0; i < 5; i++) {
			if (stateThree.equals(badges[i])) {
				brags += ("".equals(brags) ? names[i] : "," + names[i]);

			}
		}

		return brags;
	}

	/**
	 * Switches the menu button, the five badge buttons and the info button together, so the page
	 * can be locked and unlocked around the SNS menu.
	 */
	private void setButtonsEnabled(boolean flag) {
		ImageButton btnMenu = (ImageButton) this.findViewById(R.id.menu);
		ImageButton btnGreen = (ImageButton) this.findViewById(R.id.ignition);
		ImageButton btnRanking = (ImageButton) this
				.findViewById(R.id.battery_mgnt);
		ImageButton btnEcoMeister = (ImageButton) this.findViewById(R.id.money);
		ImageButton btnMobile = (ImageButton) this.findViewById(R.id.mobile);
		ImageButton btnStatus = (ImageButton) this.findViewById(R.id.level);
		ImageButton btnInfo = (ImageButton) this.findViewById(R.id.bt_info);
		btnMenu.setEnabled(flag);
		btnGreen.setEnabled(flag);
		btnRanking.setEnabled(flag);
		btnEcoMeister.setEnabled(flag);
		btnMobile.setEnabled(flag);
		btnStatus.setEnabled(flag);
		btnInfo.setEnabled(flag);
	}

	/**
	 * beatify dialog title and message, display share button if need
	 * 
	 * @param title
	 *            dialog title
	 * @param msg
	 *            dialog message
	 * @param snsBtn
	 *            non-null to show the share button
	 */
	private void showBadgeDialog(String title, String msg, String snsBtn) {

		// Dialog building
		ViewGroup layout = (ViewGroup) this.findViewById(R.id.dialog_root);
		// The message layout is inflated with dialog_root as its parent, and the view returned is
		// searched for the message text and then used as the dialog body.
		View layoutView = getLayoutInflater().inflate(
				R.layout.dialog_challenge_hit, layout);
		TextView text = (TextView) layoutView.findViewById(R.id.messageDialog);
		text.setText(msg);

		// Dialog title and message
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				tabActivity);
		View dialogTitleView = getLayoutInflater().inflate(
				R.layout.dialog_header, null);
		TextView dialotTitle = (TextView) dialogTitleView
				.findViewById(R.id.dlg_header);
		dialotTitle.setText(title);
		builder.setCustomTitle(dialogTitleView);
		builder.setView(layoutView);
		// The dialog cannot be cancelled by the back key, so only its buttons close it.
		builder.setCancelable(false);

		// share button or close button
		if (null != snsBtn) {
			((Main) tabActivity.getParent()).setOverlayVisible(true);
			// Any non-null snsBtn, whatever its text, adds the share button and first turns on the
			// overlay of the Main activity that hosts the tab activity. The close button is added
			// in every case.
			builder.setPositiveButton(R.string.share,
					new ShareClickListener(this));
		}
		builder.setNegativeButton(R.string.close, new CancelClickListener(this));

		AlertDialog alert = builder.create();
		// Only the money, injection and mobile dialogs get the button weight adjuster, which is
		// applied when the dialog is shown; the check compares the title text with those strings.
		if (title.equals(this.getString(R.string.money))
				|| title.equals(this.getString(R.string.injection))
				|| title.equals(this.getString(R.string.mobile))) {
			alert.setOnShowListener(new DialogButtonWeightAdjuster());
		}

		alert.show();
	}

	/**
	 * info dialog
	 */
	private void showInfoDialog() {
		// Uses the same custom-title pattern as the badge dialog, but with a plain message. The
		// close button has no listener, so pressing it only dismisses the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				tabActivity);

		// set title
		ViewGroup layout = (ViewGroup) this.findViewById(R.id.dialog_root);
		View layoutView = getLayoutInflater().inflate(
				R.layout.simple_dialog_header, layout);
		TextView dialotTitle = (TextView) layoutView
				.findViewById(R.id.simple_dlg_header);
		dialotTitle.setText(R.string.badge_info);
		builder.setCustomTitle(layoutView);

		builder.setMessage(this.getString(R.string.badge_info_message));

		builder.setCancelable(false);
		builder.setPositiveButton(R.string.close, null);
		builder.show();
	}

	@Override
	public String buildShareBody() {
		// Returns an empty body when no report has been loaded yet or no badge is at level "3";
		// otherwise the joined names fill the body template.
		String body = "";
		if (currentStatus == null) {
			return body;
		}

		String selectedBadges = getSelectedBadgeNames();
		if (!selectedBadges.equals("")) {
			body = MessageFormat.format(getString(R.string.challenge_sns_body),
					selectedBadges);
		}

		return body;
	}

	@Override
	public String buildShareSubject() {
		// Reads currentStatus directly, so it needs onCreate to have stored a report. With no
		// earned badges, the subject template is still formatted, using an empty string.
		String selectedBadges = getSelectedBadgeNames();
		String text = MessageFormat.format(
				getString(R.string.challenge_sns_subject), selectedBadges);
		return text;
	}

	/**
	 * back key returns to the home tab while the SNS menu is closed
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		AppLog.log("EVPHV_UI", CLASS_NAME
				+ ".dispatchKeyEvent ---------->>>");
		// Only the down press of back is consumed here, and it sends the user to the home tab. The
		// matching up event, and any back press while the SNS menu is open, go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && !this.snsMenuOpen) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				this.onBackBtn(null);
				return true;
			}
		}

		AppLog.log("EVPHV_UI", CLASS_NAME
				+ ".dispatchKeyEvent <<<----------");

		return super.dispatchKeyEvent(event);
	}

	/**
	 * disable the buttons while the SNS menu is open.
	 */
	@Override
	public void shareScreenshot() {
		AppLog.log("EVPHV_UI", CLASS_NAME + " onClickSNS");
		// Buttons are disabled before the superclass starts the share flow; closeSnsMenu enables
		// them again.
		setButtonsEnabled(false);
		super.shareScreenshot();
	}

	@Override
	public void closeSnsMenu() {
		AppLog.log("EVPHV_UI", CLASS_NAME + " onClickSNSCancel");
		super.closeSnsMenu();
		// Buttons are enabled again only after the superclass closes the menu, the reverse of the
		// order used in shareScreenshot.
		setButtonsEnabled(true);
	}

	public void onBackBtn(View view) {
		AppLog.log("EVPHV_UI", CLASS_NAME + " onClick Back");
		// Also reached from dispatchKeyEvent, with a null view.
		tabActivity.switchTab(EspoTabActivity.HOME_TAB, null);
	}

	public void onBadgeEcoBtn(View view) {
		AppLog.log("EVPHV_UI", CLASS_NAME + " onClick onBadgeEcoBtn");
		// The title starts empty and the message null. A vehicle type other than "_PHV_" or "_EV_"
		// returns without showing a dialog. snsBtn is only a flag: it is set to a non-null string
		// when the eco badge is at level "3", so the dialog offers sharing.
		String title = "";
		String msg = null;
		String snsBtn = null;
		if ("_PHV_".equals(vehicleType)) {
			title = getString(R.string.money);
			if (stateThree.equals(currentStatus.getEcoMeister())) {
				msg = getString(R.string.phv_eco_get_challenge);
				snsBtn = "true";
			} else {
				msg = getString(R.string.phv_eco_not_get_challenge);
			}
		} else if ("_EV_".equals(vehicleType)) {
			title = getString(R.string.injection);
			if (stateThree.equals(currentStatus.getEcoMeister())) {
				msg = this.getString(R.string.ev_eco_get_challenge);
				snsBtn = "true";
			} else {
				msg = this.getString(R.string.ev_eco_not_get_challenge);
			}
		} else {
			return;
		}
		showBadgeDialog(title, msg, snsBtn);
	}

	public void onBadgeGreenBtn(View view) {
		AppLog.log("EVPHV_UI", CLASS_NAME
				+ " onClick onBadgeGreenBtn");
		String title = this.getString(R.string.ignition);

		// Follows the same pattern as onBadgeEcoBtn but with a fixed title; an unknown vehicle
		// type shows no dialog.
		String msg = "";
		String snsBtn = null;
		if ("_PHV_".equals(vehicleType)) {
			if (stateThree.equals(currentStatus.getGreenFriend())) {
				msg = getString(R.string.phv_green_get_challenge);
				snsBtn = "true";
			} else {
				msg = getString(R.string.phv_green_not_get_challenge);
			}
		} else if ("_EV_".equals(vehicleType)) {
			if (stateThree.equals(currentStatus.getGreenFriend())) {
				msg = this.getString(R.string.ev_green_get_challenge);
				snsBtn = "true";
			} else {
				msg = this.getString(R.string.ev_green_not_get_challenge);
			}
		} else {
			return;
		}
		showBadgeDialog(title, msg, snsBtn);
	}

	public void onBadgeMobileBtn(View view) {
		AppLog.log("EVPHV_UI", CLASS_NAME
				+ " onClick onBadgeMobileBtn");
		String title = this.getString(R.string.mobile);

		String msg = "";
		String snsBtn = null;
		// There is no vehicle-type check here: the mobile dialog shows for any type, with the
		// share button only at level "3".
		if (stateThree.equals(currentStatus.getMobileMaster())) {
			msg = getString(R.string.user_get_challenge);
			snsBtn = "true";
		} else {
			msg = getString(R.string.user_not_get_challenge);
		}

		showBadgeDialog(title, msg, snsBtn);
	}

	public void onBadgeRankingBtn(View view) {
		AppLog.log("EVPHV_UI", CLASS_NAME
				+ " onClick onBadgeRankingBtn");
		String title = this.getString(R.string.battery_mgnt);

		String msg = "";
		String snsBtn = null;
		// The ranking message depends on the vehicle type, and an unknown type returns before any
		// dialog is built.
		if ("_PHV_".equals(vehicleType)) {
			if (stateThree.equals(currentStatus.getRankingWarrior())) {
				msg = getString(R.string.phv_ranking_get_challenge);
				snsBtn = "true";
			} else {
				msg = getString(R.string.phv_ranking_not_get_challenge);
			}
		} else if ("_EV_".equals(vehicleType)) {
			if (stateThree.equals(currentStatus.getRankingWarrior())) {
				msg = this.getString(R.string.ev_ranking_get_challenge);
				snsBtn = "true";
			} else {
				msg = this.getString(R.string.ev_ranking_not_get_challenge);
			}
		} else {
			return;
		}
		showBadgeDialog(title, msg, snsBtn);
	}

	public void onBadgeStatusBtn(View view) {
		AppLog.log("EVPHV_UI", CLASS_NAME
				+ " onClick onBadgeStatusBtn");
		String title = this.getString(R.string.level);

		String msg = "";
		String snsBtn = null;
		// Like the mobile badge, the status dialog ignores vehicleType, and sharing is offered
		// only at level "3".
		if (stateThree.equals(currentStatus.getEcoStatus())) {
			msg = getString(R.string.level_get_challenge);
			snsBtn = "true";
		} else {
			msg = getString(R.string.level_not_get_challenge);
		}

		showBadgeDialog(title, msg, snsBtn);
	}

	/**
	 * set up layout, header label and badges
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLog.log("EVPHV_UI", CLASS_NAME
				+ ".onCreate ---------->>>");

		// screen size query
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// set layout according to screen size
		int menu;
		// A true result from isWideScreenUnsupported selects the hd layout; the log messages label
		// the two branches 360dp and 320dp.
		if (EvUtils.isWideScreenUnsupported(dm)) {
			AppLog.log("EVPHV_UI", CLASS_NAME
					+ " 360dp");
			menu = R.layout.espo_tab_challenge_hd;
		} else {
			AppLog.log("EVPHV_UI", CLASS_NAME
					+ " 320dp");
			menu = R.layout.espo_tab_challenge;
		}
		// The layout must be set before the header label lookup and updateBadges, since both find
		// views in it.
		this.setContentView(menu);

		// setup tab
		tabActivity = (EspoTabActivity) this.getParent();

		// header label for vehicle type
		TextView labelEcoMeister = (TextView) this
				.findViewById(R.id.header_label);
		if ("_PHV_".equals(vehicleType)) {
			labelEcoMeister.setText(R.string.phv_chg_history);
		} else if ("_EV_".equals(vehicleType)) {
			labelEcoMeister.setText(R.string.ev_chg_history);
		}
		// set badge status
		currentStatus = tabActivity.getHomeContent();
		// The report comes from the parent tab. onResume runs right after creation and loads it
		// again, so on first start the badges are drawn twice.
		this.updateBadges(currentStatus);
	}

	/**
	 * clear all resources
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.log("EVPHV_UI", CLASS_NAME + ".onDestroy ----------");

		// Drawables under the root view are released after the superclass teardown, then a garbage
		// collection is requested; onPause makes the same request.
		EvUtils.releaseViewDrawables(this.findViewById(R.id.root));
		System.gc();
	}

	@Override
	public void onFacebookBtn(View view) {
		AppLog.log("EVPHV_UI", CLASS_NAME + " onClick btnFacebook");

		// The subject is built before the body, and both read currentStatus, so a report must
		// already be loaded.
		super.shareToFacebook(buildShareSubject(), buildShareBody());
	}

	public void onInfoBtn(View view) {
		AppLog.log("EVPHV_UI", CLASS_NAME + " onClick btnInfo");
		showInfoDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.log("EVPHV_UI", CLASS_NAME + ".onPause ---------->>>");
		System.gc();
		AppLog.log("EVPHV_UI", CLASS_NAME + ".onPause <<<----------");
	}

	/**
	 * update badges on resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		AppLog.log("EVPHV_UI", CLASS_NAME
				+ ".onResume ---------->>>");
		// set badge status
		currentStatus = tabActivity.getHomeContent();
		// Reloading on each resume picks up the report the tab activity holds at that moment, so
		// returning to this tab shows current badges without recreating the activity.
		this.updateBadges(currentStatus);
		AppLog.log("EVPHV_UI", CLASS_NAME
				+ ".onResume <<<----------");
	}

}
