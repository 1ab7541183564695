/*
 * Shows a six-month driving history screen inside a tabbed parent activity. It has two pages: a
 * cost page with one efficiency bar per month, and a score page with one score bar per month, plus
 * a per-day table for the selected month. onCreate picks a layout by screen width, wires the
 * radio-group and touch listeners, and maps each page's six month buttons to calendar month
 * numbers. onResume reads the report from the parent EspoTabActivity, groups daily summaries and
 * monthly records by month number, picks the chart scale from the efficiency unit, and has
 * initScreen draw the bars and select the current month. Page switches go through showCostPage and
 * showScorePage, which set viewMode and the animating flag; onAnimationEnd clears the flag and
 * swaps the table columns, and the fling and tab handlers refuse to switch while the flag is set.
 */
package com.melneren.econnect.act.espo;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * EspoHistoryActivity.<br>
 *
 */
public class EspoHistoryActivity extends Activity implements GestureDetector.OnGestureListener,
        Animation.AnimationListener {

    /** logPrefix */
    static final String logPrefix = EspoHistoryActivity.class.getName() + " ";

    /** view mode : 0 -> CostPage, 1 -> ScorePage */
    int viewMode = 0;

    /** GestureDetector */
    private GestureDetector gestureDetector;

    /** Animating */
    private boolean animating = false;

    /** 月毎の一日毎の走行データ */
    private Map dailyDataByDay = null;

    /** 月毎のデータ */
    private Map monthlyDataByMonth = null;

    /** IDと月の関係(努力費用) */
    private Map costMonthByButtonId = new HashMap();
    /** IDと月の関係(環境スコア) */
    private Map scoreMonthByButtonId = new HashMap();

    /** PHEVかEVか */
    private String powerType = "";

    /**
     * {@inheritDoc}<br>
     * <br>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.debug("EVPHV_UI", logPrefix + ".onCreate ---------->>>");

        int layoutId = 0;

        // The activity is its own gesture listener. Touches reach this detector only through
        // handleTouchEvent, which the history screen's TouchListener is given access to, so
        // onFling only sees touches routed that way.
        gestureDetector = new GestureDetector(this, this);

        // Get Screen Size
        DisplayMetrics dm = new DisplayMetrics();
        // These metrics are used only to choose between the two layout variants below; later width
        // lookups read the display metrics from resources instead.
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);

        // Check Screen dpi
        if (EvUtils.isWideScreenUnsupported(dm)) {
            // 360dp
            AppLog.debug("EVPHV_UI", logPrefix + " 360dp");
            // Whichever layout is inflated must define every id this class looks up, including the
            // generated names such as tblListRow1 to tblListRow31 and btnMonthCost1 to
            // btnMonthCost6. Otherwise findViewById returns null and the later calls on that view
            // fail.
            layoutId = R.layout.espo_cmn_tab_06_history_360dp;
        } else {
            // 320dp
            AppLog.debug("EVPHV_UI", logPrefix + " 320dp");
            layoutId = R.layout.espo_cmn_tab_06_history_320dp;
        }

        // setContentView has to come before every findViewById in this method, since the radio
        // groups and the history screen are looked up right after it.
        setContentView(layoutId);

        // PHEVか EVか確認する
        powerType = EvUtils.getNoDataLabel(getApplicationContext());

        // ------------------------------
        // Listener
        // ------------------------------
        final RadioGroup historyRadio = (RadioGroup) findViewById(R.id.cmnTab06HeadIndicator);
        // RadioGroup reports checks made through setChecked as well as taps. So the setChecked
        // calls in onFling, onIndicator, selectMonth and initScreen also reach these listeners.
        historyRadio.setOnCheckedChangeListener(new HistoryRadioListener(this));

        final RadioGroup costRadio = (RadioGroup) findViewById(R.id.indicatorCostRGroup);
        // The cost and score month groups each have their own listener. selectMonth resolves a
        // button id through the cost or score map built below, depending on viewMode.
        costRadio.setOnCheckedChangeListener(new CostRadioGroupListener(this));

        final RadioGroup scoreRadio = (RadioGroup) findViewById(R.id.indicatorScoreRGroup);
        scoreRadio.setOnCheckedChangeListener(new ScoreCheckListener(this));

        // -------------------------------------------------------------------------------

        // IDと月の関係 (6ヶ月前の翌月から当月まで)
        Calendar cal = Calendar.getInstance();
        // Calendar.getInstance holds the current date. Going back six months and then adding one
        // month per loop pass makes the six buttons cover the five previous months plus the
        // current one, oldest first.
        cal.add(Calendar.MONTH, -6);
        // ID
        int[] costIdArray = {
                R.id.btnMonthCost1,
                R.id.btnMonthCost2,
                R.id.btnMonthCost3,
                R.id.btnMonthCost4,
                R.id.btnMonthCost5,
                R.id.btnMonthCost6
                };

        // This array is in the same order as the cost array, so button k on both pages maps to the
        // same month.
        int[] scoreIdArray = {
                R.id.btnMonthScore1,
                R.id.btnMonthScore2,
                R.id.btnMonthScore3,
                R.id.btnMonthScore4,
                R.id.btnMonthScore5,
                R.id.btnMonthScore6
                };

        for (int i = 1; i <= 6; i++) {
            // 次の月にセットする
            cal.add(Calendar.MONTH, 1);
            // Calendar.MONTH is zero-based, so it is incremented to the 1 to 12 numbering that
            // getMonth returns and the month maps use. Example: in March, going back six gives
            // September; the passes then store 10, 11, 12, 1, 2 and 3 for buttons 1 to 6.
            int calMonth = cal.get(Calendar.MONTH);
            calMonth++;
            AppLog.debug("EVPHV_UI", logPrefix + ": calendarMonth=" + calMonth);

            // 努力費用 IDと月の関係、環境スコア IDと月の関係
            costMonthByButtonId.put(costIdArray[i-1], calMonth);
            // Keys are autoboxed button ids and values are autoboxed months. selectMonth and
            // initScreen unbox the looked-up value, so an id that was never stored here yields
            // null and a NullPointerException.
            scoreMonthByButtonId.put(scoreIdArray[i-1], calMonth);

        }

        // touch event
        final LinearLayout historyScreen = (LinearLayout) findViewById(R.id.cmnTab06HistoryScreen);
        final TouchListener touchListener = new TouchListener(this);
        // Touches anywhere on the history screen go to a TouchListener built with this activity,
        // which is how flings on the page reach the gesture detector.
        historyScreen.setOnTouchListener(touchListener);

        AppLog.debug("EVPHV_UI", logPrefix + ".onCreate <<<----------");
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     */
    @Override
    public void onResume() {
        // Everything below is rebuilt on each resume, so returning to this tab re-reads the
        // parent's report and redraws both pages.
        super.onResume();

        AppLog.debug("EVPHV_UI", logPrefix + ".onResume ---------->>>");

        // 遷移元が設定
        final Map espoMap = ((EspoTabActivity) EspoHistoryActivity.this.getParent()).getParams("history");
        // The casts assume the parent is an EspoTabActivity. Only a historyBtn value equal to
        // "score" opens the score page; anything else, including a missing value, opens the cost
        // page.
        final Object historyType = espoMap.get("historyBtn");
        if (historyType != null && historyType.equals("score")) {
            viewMode = 1;
        } else {
            viewMode = 0;
        }

        // PHEVとEVを判定し、ラベル「Km/kWh / Km/L」を表示する
        final TextView costScore = (TextView) findViewById(R.id.txtCmnTab06CostScore);
        String unitResultLabel;
        // The "_EV_" value from EvUtils.getNoDataLabel selects the EV branch here and in every
        // later check; any other value takes the PHEV branch. unitResultLabel starts as a default
        // that the record loop below may replace.
        if (powerType.equals("_EV_")) {
            costScore.setText(R.string.CTL05023_3_EV);
            unitResultLabel = "Km/kWh";
        } else {
            costScore.setText(R.string.CTL05023_3_PHV);
            unitResultLabel = "Km/L";
        }


        // EcoDrvingレポートの取得
        final EcoDrivingReport ecoDrivingReport = ((EspoTabActivity) EspoHistoryActivity.this.getParent()).getHomeContent();
        // 一日毎のデータを生成
        buildDailyData(ecoDrivingReport);

        // １ヶ月毎のデータを取得
        List trophyList = ecoDrivingReport.getTrophyList();

        // Keys are the month numbers returned by getMonth. When two records yield the same month,
        // the one later in the trophy list replaces the earlier one, because put overwrites.
        monthlyDataByMonth = new HashMap(); // Key=[int: 1-12], Value=[MonthlyInfo]
        Iterator it = trophyList.iterator();
        MonthlyInfo monthlyInfo = null;
        int month = 0;

        while (it.hasNext()) {
            monthlyInfo = (MonthlyInfo) it.next();

            // 月毎のデータを保存
            if (!EvUtils.isNullOrEmpty(monthlyInfo.getOrderForDisplay())) {
                AppLog.debug("EVPHV_UI", logPrefix + ": trip month=" + monthlyInfo.getOrderForDisplay());
                // getMonth returns 0 for a string it cannot read, and such a record is not stored.
                // It still takes part in the unit search below.
                month = getMonth(monthlyInfo.getOrderForDisplay());
                AppLog.debug("EVPHV_UI", logPrefix + ": month=" + month);
                if (month != 0) {
                    monthlyDataByMonth.put(new Integer(month), monthlyInfo);
                }
            }

            // 燃費の単位を取得
            if (powerType.equals("_EV_")) {
                // Each record in turn may replace the unit, so the last record with a non-empty
                // unit decides the panel and the chart scale. EV records supply it through
                // getEfficiencyUnit, others through getNickname.
                if (!EvUtils.isNullOrEmpty(monthlyInfo.getEfficiencyUnit())) {
                    unitResultLabel = monthlyInfo.getEfficiencyUnit();
                }
            } else {
                if (!EvUtils.isNullOrEmpty(monthlyInfo.getNickname())) {
                    unitResultLabel = monthlyInfo.getNickname();
                }
            }
        }

        // 燃費の単位に応じて画面は読み込む
        AppLog.debug("EVPHV_UI", logPrefix + ": efficiencyUnit=" + unitResultLabel);

        int panelId = 0;
        double grafMax = 30d;
        // grafMax is the value that fills a bar to 100%. With Km/kWh a 15.0 efficiency fills half
        // the bar; Km/L and MPG use 100, and Miles/kWh uses 20.
        if (unitResultLabel.equals("Km/kWh")) {
            panelId = EvUtils.getSbResourceId(this, "panel_kmkwh", "drawable");
            grafMax = 30d;
        } else if (unitResultLabel.equals("Km/L")) {
            panelId = EvUtils.getSbResourceId(this, "panel_kml", "drawable");
            grafMax = 100d;
        } else if (unitResultLabel.equals("Miles/kWh")) {
            panelId = EvUtils.getSbResourceId(this, "panel_mikwh", "drawable");
            grafMax = 20d;
        } else if (unitResultLabel.equals("MPG")) {
            panelId = EvUtils.getSbResourceId(this, "panel_mpg", "drawable");
            grafMax = 100d;
        } else {
            // For an unrecognised unit, EV keeps the initial scale of 30 with the Km/kWh panel,
            // and other types use the Km/L panel with a scale of 100.
            AppLog.debug("EVPHV_UI", logPrefix + ": efficiencyUnit is failed");
            if (powerType.equals("_EV_")) {
                panelId = EvUtils.getSbResourceId(this, "panel_kmkwh", "drawable");
            } else {
                panelId = EvUtils.getSbResourceId(this, "panel_kml", "drawable");
                grafMax = 100d;
            }
        }
        AppLog.debug("EVPHV_UI", logPrefix + ": grafMax=" + grafMax);
        final FrameLayout costView = (FrameLayout) findViewById(R.id.cmnTab06CostView);
        // The panel drawable becomes the background of the cost page frame, so the printed scale
        // matches grafMax.
        costView.setBackgroundResource(panelId);

        // initScreen reads both monthlyDataByMonth and dailyDataByDay, so it must run after
        // buildDailyData and the record loop. It also shows the page chosen by viewMode without
        // animation.
        initScreen(monthlyDataByMonth, grafMax);

        final TextView calenderLabel = (TextView) findViewById(R.id.txtCmnCalender);
        // Both calendar label strings are found by name at runtime. getIdentifier returns 0 for an
        // unknown name, and setText with 0 throws, so both names must exist in the string
        // resources.
        if (powerType.equals("_EV_")) {
            // EV
            calenderLabel.setText(getResources().getIdentifier("CTL05036_230A", "string", getPackageName()));
        } else {
            // PHEV
            calenderLabel.setText(getResources().getIdentifier("CTL05036_395A", "string", getPackageName()));
        }

        AppLog.debug("EVPHV_UI", logPrefix + ".onResume <<<----------");
    }

    /**
     * タッチイベントをジェスチャー検出に渡す。<br>
     * <br>
     */
    public boolean handleTouchEvent(MotionEvent event) {
        // Returns true whatever the detector reports, so the caller receives true for every event
        // in a gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     */
    @Override
    public boolean onDown(MotionEvent e) {
        AppLog.debug("EVPHV_UI", logPrefix + "onDown");
        return false;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        AppLog.debug("EVPHV_UI", logPrefix + "onFling");

        // 画面をアニメーションしている
        if (animating) {
            // While a page slide runs, flings are ignored, so a second switch cannot start before
            // onAnimationEnd clears the flag.
            return false;
        }

        // タブ要素
        RadioButton costRadio = (RadioButton) findViewById(R.id.headIndicatorCost);
        RadioButton scoreRadio = (RadioButton) findViewById(R.id.headIndicatorScore);

        // Negative velocityX is a right-to-left swipe: on the cost page it opens the score page,
        // and on the score page a positive velocity goes back. A swipe the other way on either
        // page does nothing, and the method returns false in all cases.
        if (viewMode == 0) {
            // Cost Page
            if (0 > velocityX) {
                // scroll 右から左へ
                //  Show Score Page
                showScorePage(false);

                // タブを遷移
                costRadio.setChecked(false);
                // Here the tabs change after showScorePage, so animating is already true and
                // viewMode is already 1 while the radio listeners run.
                scoreRadio.setChecked(true);
            }
        } else {
        // Score Page
            if (0 < velocityX) {
                // scroll 左から右へ

                // タブを遷移
                costRadio.setChecked(true);
                // Unlike the branch above, the tabs change before the slide starts, while
                // animating is still false and viewMode is still 1.
                scoreRadio.setChecked(false);

                // Show Cost Page
                showCostPage(false);
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     */
    @Override
    public void onLongPress(MotionEvent e) {
        AppLog.debug("EVPHV_UI", logPrefix + "onLongPress");
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        AppLog.debug("EVPHV_UI", logPrefix + "onScroll");
        return false;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     */
    @Override
    public void onShowPress(MotionEvent e) {
        AppLog.debug("EVPHV_UI", logPrefix + "onShowPress");
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        AppLog.debug("EVPHV_UI", logPrefix + "onSingleTapUp");
        return false;
    }

    /**
     * Animation終了する通知を受けるのメソッド。 <br>
     * <br>
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Animation終了動作

        AppLog.debug("EVPHV_UI", logPrefix + "onAnimationEnd");

        // This is the only place animating is cleared. Both show methods attach this listener only
        // to the cost page's animation, so it runs once per switch; the table columns are then
        // swapped to match viewMode.
        this.animating = false;
        updateCellVisibility();
    }

    /**
     * Animation繰り返ししているの通知を受けるのメソッド。 <br>
     * <br>
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
        AppLog.debug("EVPHV_UI", logPrefix + "onAnimationRepeat");
    }

    /**
     * Animation開始動作の通知を受けるのメソッド。 <br>
     * <br>
     */
    @Override
    public void onAnimationStart(Animation animation) {
        AppLog.debug("EVPHV_UI", logPrefix + "onAnimationStart");
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AppLog.debug("EVPHV_UI", logPrefix + ".dispatchKeyEvent ---------->>>");

        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Only the ACTION_DOWN of the Back key is consumed and routed to onBackBtn. Its ACTION_UP
        // and all other keys go to the default dispatch.
        if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
            // Backキー処理
            onBackBtn(null);
            return true;
        }

        AppLog.debug("EVPHV_UI", logPrefix + ".dispatchKeyEvent <<<----------");

        return super.dispatchKeyEvent(event);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        AppLog.debug("EVPHV_UI", logPrefix + ".onPause ---------->>>");

        // System.gc only requests a collection; it does not wait for or guarantee one.
        System.gc();

        AppLog.debug("EVPHV_UI", logPrefix + ".onPause <<<----------");
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLog.debug("EVPHV_UI", logPrefix + ".onDestroy ----------");

        // 全てのViewに設定した背景と、ViewGroupに設定した背景を開放
        EvUtils.releaseViewDrawables(findViewById(R.id.layoutScoreView));

        System.gc();
    }

    /**
     * 努力費用・環境スコアの表示する画面を切り替え。 <br>
     * <br>
     *
     * @param viewId button view.Id
     */
    final void onIndicator(int viewId) {
        // タブ要素
        RadioButton costRadio = (RadioButton) findViewById(R.id.headIndicatorCost);
        RadioButton scoreRadio = (RadioButton) findViewById(R.id.headIndicatorScore);

        AppLog.debug("EVPHV_UI", logPrefix + "onIndicator");

        // A tab tap during a slide is rejected. If the tapped tab differs from the page shown, for
        // example Cost while viewMode is 1, the checks are set back to the visible page. Tapping
        // the tab of the page already shown does nothing.
        if (R.id.headIndicatorCost == viewId) {
            // Cost button

            // 画面アニメーション中の場合
            if (animating) {
                // Score Page
                if (1 == viewMode) {
                    // タブを戻す
                    costRadio.setChecked(false);
                    scoreRadio.setChecked(true);
                }
                return;
            }

            // Cost Page
            if (1 == viewMode) {
                // Show Cost Page
                showCostPage(false);
            }
        } else if (R.id.headIndicatorScore == viewId) {
            // Score button

            // 画面アニメーション中の場合
            if (animating) {
                // Cost Page
                if (0 == viewMode) {
                    // タブを戻す
                    costRadio.setChecked(true);
                    scoreRadio.setChecked(false);
                }
                return;
            }

            // Score Page
            if (0 == viewMode) {
                // Show Score Page
                showScorePage(false);
            }
        }
    }

    /**
     * 努力費用・環境スコア別に選択された月の走行データを表示する。 <br>
     * <br>
     *
     * @param viewId 選択された月のボタンID
     */
    final void selectMonth(int viewId) {
        // 月を取得
        int selectedMonth = 0;
        // viewMode decides which map resolves the id, so viewId must be one of the current page's
        // six month buttons, or unboxing the missing value throws.
        if (this.viewMode == 0) {
            selectedMonth = ((Integer) costMonthByButtonId.get(new Integer(viewId))).intValue();
        } else {
            selectedMonth = ((Integer) scoreMonthByButtonId.get(new Integer(viewId))).intValue();
        }
        AppLog.debug("EVPHV_UI", logPrefix + ": month=" + selectedMonth);

        // 月度のデータを表示する
        displayMonthlyData(selectedMonth);

        int colorId = 0;
        // Every column is recoloured: the tapped month's pair of bars gets the focus colour and
        // the others the normal colour. The matching button on the hidden page is checked too, so
        // both pages keep the same month selected.
        for (int i = 1; i <= 6; i++) {
            colorId = 0;
            final ImageView efficiencyView = (ImageView) findViewById(getResources().getIdentifier("imgEfficiency" + i,
                                                                                                   "id",
                                                                                                   getPackageName()));
            // 努力costグラフ設定
            final int btnIdCost = getResources().getIdentifier("btnMonthCost" + i,
                                                               "id",
                                                               getPackageName());
            final RadioButton btnCost = (RadioButton) findViewById(btnIdCost);

            final ImageView scoreView = (ImageView) findViewById(getResources().getIdentifier("imgEcoDrive" + i,
                                                                                               "id",
                                                                                               getPackageName()));
            // 環境スコアグラフ設定
            final int btnIdScore = getResources().getIdentifier("btnMonthScore" + i,
                                                                "id",
                                                                getPackageName());
            final RadioButton btnScore = (RadioButton) findViewById(btnIdScore);

            // 努力費用
            if (this.viewMode == 0) {
                // ボタンの月を、カレントの月と比べる
                if (btnIdCost == viewId) {
                    // タブを選択
                    btnScore.setChecked(true);
                    colorId = EvUtils.getSbResourceId(this, "espoHistoryBarForcus", "color");

                    // 当月の走行データを表示する
                    displayDailyData(selectedMonth);
                } else {
                    // タブの選択を解除
                    colorId = EvUtils.getSbResourceId(this, "espoHistoryBar", "color");
                }
            } else {
            // 環境スコア
                // ボタンの月を、カレントの月と比べる
                if (btnIdScore == viewId) {
                    // タブを選択
                    btnCost.setChecked(true);
                    colorId = EvUtils.getSbResourceId(this, "espoHistoryBarForcus", "color");

                    // 当月の走行データを表示する
                    displayDailyData(selectedMonth);
                } else {
                    // タブの選択を解除
                    colorId = EvUtils.getSbResourceId(this, "espoHistoryBar", "color");
                }
            }

            // The efficiency bar and the score bar of column i always share one colour, so
            // switching pages keeps the highlight.
            efficiencyView.setBackgroundResource(colorId);
            scoreView.setBackgroundResource(colorId);
        }
    }

    /**
     * 画面初期化。<br>
     * <br>
     *
     * @param monthlyDataByMonth 月毎のデータ
     * @param grafMax グラフ最大値
     */
    private void initScreen(final Map monthlyDataByMonth, double grafMax) {
        AppLog.debug("EVPHV_UI", logPrefix + ".initScreen");

        // グラフ高さ100% pixel
        float barHeight100 = getResources().getDimensionPixelSize(EvUtils.getSbResourceId(this, "espo_history_bar_height", "dimen"));
        AppLog.debug("EVPHV_UI", logPrefix + ": maxBarHeightPx=" + barHeight100);

        // 現在選択されているボタンを取得
        int btnId = this.viewMode;

        // Month 0 has no key in either map, so the monthly panel shows "-" and every daily row is
        // hidden. The current month's data replaces this when the loop reaches i == 6.
        displayMonthlyData(0);
        displayDailyData(0);

        // Each pass fills column i of both pages: the month label, the bar, the value label and
        // the button state. Column 6 is the current month.
        for (int i = 1; i <= 6; i++) {
            int colorId = 0; // 月毎の色を保存する
            final TextView monthView = (TextView) findViewById(getResources().getIdentifier("txtMonthCost" + i,
                                                                                            "id",
                                                                                            getPackageName()));

            final ImageView efficiencyView = (ImageView) findViewById(getResources().getIdentifier("imgEfficiency" + i,
                                                                                                   "id",
                                                                                                   getPackageName()));
            // 努力costグラフ設定
            final int btnIdCost = getResources().getIdentifier("btnMonthCost" + i,
                                                               "id",
                                                               getPackageName());
            final RadioButton btnCost = (RadioButton) findViewById(btnIdCost);

            final TextView eduEfficiencyView = (TextView) findViewById(getResources().getIdentifier("txtEfficiency" + i,
                                                                                                                    "id",
                                                                                                                    getPackageName()));

            final TextView scoreMonthView = (TextView) findViewById(getResources().getIdentifier("txtMonthScore" + i,
                                                                                                 "id",
                                                                                                 getPackageName()));

            // 環境スコアグラフ設定
            final RadioButton btnScore = (RadioButton) findViewById(getResources().getIdentifier("btnMonthScore" + i,
                                                                                                  "id",
                                                                                                  getPackageName()));

            final ImageView scoreView = (ImageView) findViewById(getResources().getIdentifier("imgEcoDrive" + i,
                                                                                               "id",
                                                                                               getPackageName()));

            final TextView eduEcoDriverView = (TextView) findViewById(getResources().getIdentifier("txtEcoDrive" + i,
                                                                                                                    "id",
                                                                                                                    getPackageName()));

            // 月を取得
            int month = (Integer) costMonthByButtonId.get(btnIdCost);
            // Null when the report has no record for this month; that case hides the column's bars
            // and labels in the last branch below.
            final MonthlyInfo monthlyData = (MonthlyInfo) monthlyDataByMonth.get(month);
            AppLog.debug("EVPHV_UI", logPrefix + ": month=" + month);

            // 月の設定
            if (month >= 1 && month <= 12) {
                // 月
                CharSequence monthLabel = getText(getResources().getIdentifier("CTL05021_" + month,
                                                                                 "string",
                                                                                 getPackageName()));
                // Month labels come from the string resources CTL05021_1 to CTL05021_12, looked up
                // by name. The same text goes to both pages.
                monthView.setText(monthLabel);
                scoreMonthView.setText(monthLabel);
            } else {
                // 月をクリアする
                monthView.setText("");
                scoreMonthView.setText("");
            }

            // 最後のボタン(当月)を選択状態にする
            boolean checked;
            // Only column 6, the current month, starts selected and highlighted, and its monthly
            // and daily data are shown in place of the blanks set before the loop.
            if (i == 6) {
                // 月毎の色を取得
                colorId = EvUtils.getSbResourceId(this, "espoHistoryBarForcus", "color");

                // 選択された月の走行データを表示
                // 月度のデータを表示する
                displayMonthlyData(month);

                // 当月の走行データを表示する
                displayDailyData(month);
                checked = true;
            } else {
                // 月毎の色を取得
                colorId = EvUtils.getSbResourceId(this, "espoHistoryBar", "color");
                checked = false;
            }
            // 月毎の色とタブの選択を設定
            efficiencyView.setBackgroundResource(colorId);
            btnCost.setChecked(checked);
            scoreView.setBackgroundResource(colorId);
            btnScore.setChecked(checked);

            // With a record present, all four views are made visible first; the zero-efficiency
            // branch below hides them again.
            if (monthlyData != null) {
                efficiencyView.setVisibility(View.VISIBLE);
                eduEfficiencyView.setVisibility(View.VISIBLE);
                scoreView.setVisibility(View.VISIBLE);
                eduEcoDriverView.setVisibility(View.VISIBLE);

                String efficiency = "";
                // EV months read getEfficiency and others read getOrder. After one-decimal
                // formatting, both bars are drawn only when the result is not "0.0".
                if (powerType.equals("_EV_")) {
                    efficiency = monthlyData.getEfficiency();
                } else {
                    efficiency = monthlyData.getOrder();
                }

                AppLog.debug("EVPHV_UI", logPrefix + ": efficiency=" + efficiency);
                efficiency = EvUtils.formatOneDecimal(efficiency, "");
                eduEfficiencyView.setText(efficiency);

                float barHeight = 0;
                if (!efficiency.equals("0.0")) {
                    // 燃費のグラフを表示
                    try {
                        // バーの高さ計算 = (燃費 / グラフ最大値) * バーの最大高さ(100%)
                        barHeight = 0;
                        if (!EvUtils.isBlank(efficiency)) {
                            // Example: efficiency "15.0", grafMax 30 and barHeight100 200 px give
                            // 15 / 30 × 200 = 100 px. A parse failure is caught and leaves the
                            // height at 0.
                            barHeight = (float) ((double) Float.parseFloat(efficiency) / grafMax) * barHeight100;
                        }
                    } catch (Exception ex) {
                        AppLog.error("EVPHV_UI", logPrefix + ": " + ex.getMessage());
                        barHeight = 0;
                    }

                    AppLog.debug("EVPHV_UI", logPrefix + ": cost barHeight=" + barHeight);
                    // Values above grafMax are capped at full height: 45.0 with grafMax 30 gives
                    // 300 px, which becomes 200.
                    if (barHeight > barHeight100) {
                        barHeight = barHeight100;
                    }

                    // 解析バーのアニメーション
                    long mdex = i * 60;
                    // Each column starts 60 ms after the previous one (column 1 at 60 ms, column 6
                    // at 360 ms). Only the height is scaled, from 0 to barHeight / barHeight100,
                    // about a pivot barHeight100 px below the view's top.
                    Animation anim = new ScaleAnimation(
                            1.0f, 1.0f, 0.0f, barHeight / barHeight100,
                            0.0f, barHeight100);
                    // Zero duration means each bar jumps to its final size at its start offset,
                    // and fillAfter keeps that size once the animation ends.
                    anim.setDuration(0);
                    anim.setStartOffset(mdex);
                    anim.setFillAfter(true);
                    efficiencyView.startAnimation(anim);

                    // 解析バーの上に表示する値ラベルのアニメーション
                    anim = new TranslateAnimation(0.0f, 0.0f, barHeight100, barHeight100 - barHeight);
                    // The label starts barHeight100 px down and ends barHeight100 − barHeight px
                    // down, so it rides on top of the bar. Example: barHeight 100 and barHeight100
                    // 200 leave it 100 px down.
                    anim.setDuration(0);
                    anim.setStartOffset(mdex);
                    anim.setFillAfter(true);
                    eduEfficiencyView.startAnimation(anim);

                    // 環境スコアのグラフを表示
                    // 環境スコア値を取得
                    String score = monthlyData.getScore();
                    AppLog.debug("EVPHV_UI", logPrefix + ": score=" + score);
                    try {
                        // The score is normalised by formatIntPercent and then divided by 100. For
                        // example "75" gives 0.75 × 200 = 150 px. On any exception both the label
                        // and the bar fall back to blank and zero.
                        score = EvUtils.formatIntPercent(score, "");
                        barHeight = 0;
                        if (!EvUtils.isBlank(score)) {
                            // バーの高さ計算 = (スコア値 / 100) * バーの最大高さ(100%)
                            float scoreRate = Float.parseFloat(score) / 100;
                            barHeight = scoreRate * barHeight100;
                        }
                    } catch (Exception ex) {
                        AppLog.error("EVPHV_UI", logPrefix + ": " + ex.getMessage());
                        score = "";
                        barHeight = 0;
                    }

                    AppLog.debug("EVPHV_UI", logPrefix + ": score barHeight=" + barHeight);
                    // ラベル更新
                    eduEcoDriverView.setText(score);

                    // Scores above 100 are capped at full bar height, in the same way as
                    // efficiency.
                    if (barHeight > barHeight100) {
                        barHeight = barHeight100;
                    }

                    // 環境スコアバーのアニメーション
                    anim = new ScaleAnimation(
                            1.0f, 1.0f, 0.0f, barHeight / barHeight100,
                            0.0f, barHeight100);
                    anim.setDuration(0);
                    anim.setStartOffset(mdex);
                    anim.setFillAfter(true);
                    scoreView.startAnimation(anim);

                    // 環境スコアバーの上に表示する値ラベルのアニメーション
                    anim = new TranslateAnimation(0.0f, 0.0f, barHeight100, barHeight100 - barHeight);
                    anim.setDuration(0);
                    anim.setStartOffset(mdex);
                    anim.setFillAfter(true);
                    eduEcoDriverView.startAnimation(anim);

                } else {
                    // 数値クリアおよびバーを非表示にする
                    long mdex = i * 60;
                    // A "0.0" efficiency leaves barHeight at 0, so both bars collapse and both
                    // labels sit at full offset. All four views are then made invisible, including
                    // the score bar whatever the score is.
                    Animation anim = new ScaleAnimation(
                            1.0f, 1.0f, 0.0f, barHeight / barHeight100,
                            0.0f, barHeight100);
                    anim.setDuration(0);
                    anim.setStartOffset(mdex);
                    anim.setRepeatCount(0);
                    efficiencyView.startAnimation(anim);
                    scoreView.startAnimation(anim);

                    // 解析バーの上に表示する値ラベルのアニメーション
                    anim = new TranslateAnimation(0.0f, 0.0f, barHeight100, barHeight100 - barHeight);
                    anim.setDuration(0);
                    anim.setStartOffset(mdex);
                    anim.setRepeatCount(0);
                    eduEfficiencyView.startAnimation(anim);
                    eduEcoDriverView.startAnimation(anim);

                    // 解析バーの非表示
                    efficiencyView.setVisibility(View.INVISIBLE);
                    eduEfficiencyView.setVisibility(View.INVISIBLE);
                    scoreView.setVisibility(View.INVISIBLE);
                    eduEcoDriverView.setVisibility(View.INVISIBLE);
                    AppLog.debug("EVPHV_UI", logPrefix + ": INVISIBLE");
                }
            } else {
                // 数値クリアおよびバーを非表示にする
                long mdex = i * 60;
                // With no record for the month, the same zero-height collapse runs, and then the
                // column's bars and labels are hidden.
                Animation anim = new ScaleAnimation(
                        1.0f, 1.0f, 0.0f, 0.0f / barHeight100,
                        0.0f, barHeight100);
                anim.setDuration(0);
                anim.setStartOffset(mdex);
                anim.setRepeatCount(0);
                efficiencyView.startAnimation(anim);
                scoreView.startAnimation(anim);

                // 解析バーの上に表示する値ラベルのアニメーション
                anim = new TranslateAnimation(0.0f, 0.0f, barHeight100, barHeight100 - 0);
                anim.setDuration(0);
                anim.setStartOffset(mdex);
                anim.setRepeatCount(0);
                eduEfficiencyView.startAnimation(anim);
                eduEcoDriverView.startAnimation(anim);

                // 解析バーの非表示
                efficiencyView.setVisibility(View.INVISIBLE);
                eduEfficiencyView.setVisibility(View.INVISIBLE);
                scoreView.setVisibility(View.INVISIBLE);
                eduEcoDriverView.setVisibility(View.INVISIBLE);
            }
        }



        // タブ要素
        RadioButton costRadio = (RadioButton) findViewById(R.id.headIndicatorCost);
        // The page is shown with initialize true, so there is no visible slide. animating is still
        // set to true and stays so until onAnimationEnd runs.
        RadioButton scoreRadio = (RadioButton) findViewById(R.id.headIndicatorScore);

        // タブ要素設定
        if (viewMode == 0) {
            // Show Cost Page
            showCostPage(true);

            // タブ要素選択します
            costRadio.setChecked(true);
            scoreRadio.setChecked(false);
        } else {
            // Show Score Page
            showScorePage(true);

            // タブ要素選択します
            costRadio.setChecked(false);
            scoreRadio.setChecked(true);
        }
    }

    /**
     * 月の走行データを表示する。<br>
     *
     * @param month
     */
    final private void displayMonthlyData(int month) {
        AppLog.debug("EVPHV_UI", logPrefix + ".displayMonthlyData ---------->>>");

        // 月を表示
        final TextView monthView = (TextView) findViewById(R.id.txtCmnNoDataCostMonth);
        final TextView noDataEfficiencyUnit = (TextView) findViewById(R.id.txtCmnNoDataEfficiencyUnit);
        final TextView noDataEfficiencyValue = (TextView) findViewById(R.id.txtCmnNoDataEfficiencyValue);

        final TextView noDataCostUnit = (TextView) findViewById(R.id.txtCmnNoDataCostUnit);
        final TextView noDataCostValue = (TextView) findViewById(R.id.txtCmnNoDataCostValue);

        final TextView monthText = (TextView) findViewById(R.id.txtCmnTableMonth0);
        final TextView costText = (TextView) findViewById(R.id.txtCmnTableCost0);

        final TextView costUnitText = (TextView) findViewById(R.id.txtCmnTableCostUnit0);

        // Month 0 leaves both month labels blank; initScreen uses this to clear the panel.
        if (month == 0) {
            monthView.setText("");
            monthText.setText("");
        } else {
            monthView.setText(Integer.toString(month));
            monthText.setText(Integer.toString(month));
        }

        // 表示状態設定
        noDataEfficiencyUnit.setVisibility(View.GONE);
        // Visibility is reset on every call: no-data views hidden, mileage views shown. Only the
        // zero-efficiency case below reverses this, so the previous month's state never carries
        // over.
        noDataEfficiencyValue.setVisibility(View.GONE);
        costText.setVisibility(View.VISIBLE);
        noDataCostValue.setVisibility(View.VISIBLE);
        costUnitText.setVisibility(View.VISIBLE);
        noDataCostUnit.setVisibility(View.VISIBLE);


        // 月度の走行データ
        MonthlyInfo monthlyInfo = (MonthlyInfo) monthlyDataByMonth.get(month);

        // Without a record, formatNumberDecimal receives null with "-" as its default. The
        // distance unit is then derived from that label with no source unit.
        if (monthlyInfo == null) {
            // データなし文字列を取得
            String dataLabel = EvUtils.formatNumberDecimal(null, "-");

            // defaultUnit 走行距離単位
            String distanceUnitResultLabel = EvUtils.getDistanceUnitLabel(this, EvUtils.getDistanceUnit(dataLabel, null));

            // 表示
            // 月度の走行距離
            costText.setText(dataLabel);
            noDataCostValue.setText(dataLabel);
            costUnitText.setText(distanceUnitResultLabel);

            noDataCostUnit.setText(distanceUnitResultLabel);
        } else {
            // データあり

            // Defaut値(-)
            String dataLabel = EvUtils.formatNumberDecimal(monthlyInfo.getOneMonthMileage(), "-");
            String distanceUnitSrc = monthlyInfo.getOneMonthMileageUnit();

            // The unit label depends on both the formatted mileage and the record's own unit
            // string.
            String distanceUnitResultLabel = EvUtils.getDistanceUnitLabel(this, EvUtils.getDistanceUnit(dataLabel, distanceUnitSrc));

            // 表示
            // 月度の走行距離
            costText.setText(dataLabel);
            noDataCostValue.setText(dataLabel);
            costUnitText.setText(distanceUnitResultLabel);

            noDataCostUnit.setText(distanceUnitResultLabel);

            // 燃料単位
            String efficiency = "0";
            String efficiencyUnit;
            // EV uses getEfficiency and getEfficiencyUnit; other types use getOrder and
            // getNickname. The same short unit text goes to both no-data views.
            if (powerType.equals("_EV_")) {
                efficiency = monthlyInfo.getEfficiency();
                efficiencyUnit = monthlyInfo.getEfficiencyUnit();
            } else {
                efficiency = monthlyInfo.getOrder();
                efficiencyUnit = monthlyInfo.getNickname();
            }

            String unit = EvUtils.getEconomyUnitShortLabel(this, efficiencyUnit, true);

            noDataEfficiencyUnit.setText(unit);
            noDataEfficiencyValue.setText(unit);

            String displayValue = EvUtils.formatOneDecimal(efficiency, "");
            // A "0.0" efficiency switches the panel to the no-data views and removes the mileage
            // value and unit from the layout.
            if (displayValue.equals("0.0")) {
                // 燃料の値「0.0」に解析データなし余儀を表示する
                noDataEfficiencyUnit.setVisibility(View.VISIBLE);
                noDataEfficiencyValue.setVisibility(View.VISIBLE);
                // 走行距離と単位は消滅する
                costText.setVisibility(View.GONE);
                noDataCostValue.setVisibility(View.GONE);
                costUnitText.setVisibility(View.GONE);
                noDataCostUnit.setVisibility(View.GONE);
                AppLog.debug("EVPHV_UI", logPrefix + ": GONE");
            }
        }

        AppLog.debug("EVPHV_UI", logPrefix + ".displayMonthlyData <<<----------");
    }

    /**
     * 一日毎の走行データを表示する。<br>
     *
     * @param month
     */
    final private void displayDailyData(int month) {
        AppLog.debug("EVPHV_UI", logPrefix + ".displayDailyData ---------->>>");

        List dailyDataList = null;
        // dailyDataByDay is null until buildDailyData has run, and a month without summaries gives
        // null. In both cases the iterator stays null and every row is hidden.
        if (dailyDataByDay != null) {
            dailyDataList = (List) dailyDataByDay.get(new Integer(month));
        }
        ListIterator it = null;
        if (dailyDataList == null) {
            AppLog.debug("EVPHV_UI", logPrefix + ".displayDailyData dailyDataList is null. " + month);
        } else {
            //逆順にするのでListIteratorを取得する
            it = dailyDataList.listIterator(dailyDataList.size());
        }

        LinearLayout row;

        //走行履歴の日付
        TextView tableDateValue;

        //努力費用
        TextView tableCostValue;
        TextView tableCostValueUnit;

        //環境スコア
        TextView tableScoreValue;
        TextView tableScoreValueUnit;

        //走行(月)
        TextView tableMileageValue;
        TextView tableMileageValueUnit;

        TextView tableCostValueZero;
        TextView tableMileageValueZero;

        // There are 31 rows, one per possible day. If a list has more than 31 entries, the oldest
        // ones beyond row 31 are not shown, and rows left without an entry are hidden.
        for (int i = 1; i <= 31; i++) {
            row = (LinearLayout) findViewById(getResources().getIdentifier("tblListRow" + i, "id", getPackageName()));

            //日付
            tableDateValue = (TextView) findViewById(getResources().getIdentifier("tblDateValue" + i, "id", getPackageName()));

            //努力費用
            tableCostValue = (TextView) findViewById(getResources().getIdentifier("tblCostValue" + i, "id", getPackageName()));
            tableCostValueUnit = (TextView) findViewById(getResources().getIdentifier("tblCostValueUnit" + i, "id", getPackageName()));

            //環境スコア
            tableScoreValue = (TextView) findViewById(getResources().getIdentifier("tblScoreValue" + i, "id", getPackageName()));
            tableScoreValueUnit = (TextView) findViewById(getResources().getIdentifier("tblScoreValueUnit" + i, "id", getPackageName()));

            //努力費用０
            tableCostValueZero = (TextView) findViewById(getResources().getIdentifier("tblCostValueZero" + i, "id", getPackageName()));

            //走行(月)
            tableMileageValue = (TextView) findViewById(getResources().getIdentifier("tblMileageValue" + i, "id", getPackageName()));
            tableMileageValueUnit = (TextView) findViewById(getResources().getIdentifier("tblMileageValueUnit" + i, "id", getPackageName()));

            //走行(月)０
            tableMileageValueZero = (TextView) findViewById(getResources().getIdentifier("tblMileageValueZero" + i, "id", getPackageName()));

            // Each row either takes the next older summary or is hidden, so a shorter month hides
            // the rows left over from a longer one.
            if (it != null && it.hasPrevious()) {
                EcoSummary ecoSummary = (EcoSummary) it.previous();

                // Date
                try {
                    String str = ecoSummary.getTitle();
                    // The title is parsed as "yyyy MM dd" and re-printed with the pattern in
                    // CTL05029_date_mask. Any parse or pattern failure leaves the date cell blank.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy MM dd");
                    Date date = format.parse(str);
                    tableDateValue.setText(new SimpleDateFormat(getString(R.string.CTL05029_date_mask)).format(date));
                } catch (Exception ex) {
                    tableDateValue.setText("");
                }

                // PHEVかEvを判定
                String efficiency = "";
                // Field choice by power type: EV takes the value from getUnit and the unit from
                // getScore; others take getFuelText and getElectricText. The chosen unit source
                // also supplies the short label of the no-data text.
                if (powerType.equals("_EV_")) {
                    tableCostValue.setText(EvUtils.formatOneDecimal(ecoSummary.getUnit(), ""));
                    tableCostValueUnit.setText(EvUtils.getEconomyUnitLabel(this, ecoSummary.getScore()));
                    efficiency = ecoSummary.getScore();
                } else {
                    tableCostValue.setText(EvUtils.formatOneDecimal(ecoSummary.getFuelText(), ""));
                    tableCostValueUnit.setText(EvUtils.getEconomyUnitLabel(this, ecoSummary.getElectricText()));
                    efficiency = ecoSummary.getElectricText();
                }
                // The no-data text is always filled, even though it only shows when the cost value
                // formats to "0.0".
                tableMileageValueZero.setText(EvUtils.getEconomyUnitShortLabel(this, efficiency, true));

                // 環境スコア
                tableScoreValue.setText(EvUtils.formatIntPercent(ecoSummary.getRank(), ""));

                // 走行(月)
                tableMileageValue.setText(EvUtils.formatNumberDecimal(ecoSummary.getBadge(), ""));
                // Score is normalised by formatIntPercent and mileage by formatNumberDecimal. Both
                // use an empty string as their default.
                tableMileageValueUnit.setText(EvUtils.getDistanceUnitLabel(this, ecoSummary.getStatus()));

                // 努力費用の「０」をチェック
                if (tableCostValue.getText().equals("0.0")) {
                    // 費用の「０」に「解析データなし」を表示する
                    tableCostValueZero.setVisibility(View.VISIBLE);
                    // 非表示
                    tableCostValue.setVisibility(View.GONE);
                    // When the formatted cost text equals "0.0", the row replaces cost, score and
                    // mileage with the no-data texts.
                    tableCostValueUnit.setVisibility(View.GONE);
                    tableScoreValue.setVisibility(View.GONE);
                    tableScoreValueUnit.setVisibility(View.GONE);

                    // 走行履歴(月)の「０」に「解析データなし」を表示する
                    tableMileageValueZero.setVisibility(View.VISIBLE);
                    // 非表示
                    tableMileageValue.setVisibility(View.GONE);
                    tableMileageValueUnit.setVisibility(View.GONE);
                } else {
                    // 解除
                    tableCostValueZero.setVisibility(View.GONE);
                    // Both branches set every view in the row, because rows are reused when
                    // another month is displayed.
                    tableCostValue.setVisibility(View.VISIBLE);
                    tableCostValueUnit.setVisibility(View.VISIBLE);
                    tableScoreValue.setVisibility(View.VISIBLE);
                    tableScoreValueUnit.setVisibility(View.VISIBLE);

                    // 表示
                    tableMileageValueZero.setVisibility(View.GONE);
                    tableMileageValue.setVisibility(View.VISIBLE);
                    tableMileageValueUnit.setVisibility(View.VISIBLE);

                }

                // データ表表示
                row.setVisibility(View.VISIBLE);
            } else {
                // データなしは非表示
                row.setVisibility(View.GONE);
            }
        }
        AppLog.debug("EVPHV_UI", logPrefix + ".displayDailyData <<<----------");
    }

    /**
     * 努力費用のViewを表示する。<br>
     *
     * @param initialize 初期表示(アニメーションなし)の場合true
     */
    public void showCostPage(boolean initialize) {

        // With initialize true the duration is 0 and the switch is instant; otherwise the slide
        // takes 800 ms.
        int duration = 0;
        if (!initialize) {
            // アニメーションを設定
            duration = 800;
        }
        //画面アニメーション中にする
        animating = true;

        final FrameLayout costView = (FrameLayout) findViewById(R.id.cmnTab06CostView);
        final FrameLayout scoreView = (FrameLayout) findViewById(R.id.cmnTab06ScoreView);

        // The screen width in pixels is the distance that moves a page fully off screen.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // cost:左から出る
        TranslateAnimation anim = new TranslateAnimation(-screenWidth, 0.0f, 0.0f, 0.0f);
        anim.setDuration(duration);
        anim.setFillAfter(true); // アニメーション処理後の位置、状態を保持する
        anim.setInterpolator(new DecelerateInterpolator(2.0f));
        // Only this animation carries the listener, so onAnimationEnd fires once for the pair of
        // slides.
        anim.setAnimationListener(this);
        costView.startAnimation(anim);
        costView.setVisibility(View.VISIBLE);

        // score:右へ出る
        anim = new TranslateAnimation(0.0f, screenWidth, 0.0f, 0.0f);
        anim.setDuration(duration);
        // The score page is not held at its end position; it is set to GONE as soon as its slide
        // starts.
        anim.setFillAfter(false); // 非表示にする
        anim.setInterpolator(new DecelerateInterpolator(2.0f));
        scoreView.startAnimation(anim);
        scoreView.setVisibility(View.GONE);

        // viewMode changes when the slide starts, not when it ends. Flings and tab taps during the
        // slide therefore see the new page, while animating keeps them from acting.
        viewMode = 0;
    }

    /**
     * 環境スコアViewを表示する。<br>
     *
     * @param initialize 初期表示(アニメーションなし)の場合true
     */
    public void showScorePage(boolean initialize) {

        int duration = 0;
        if (!initialize) {
            // アニメーションを設定
            duration = 800;
        }
        //画面アニメーション中にする
        animating = true;

        final FrameLayout costView = (FrameLayout) findViewById(R.id.cmnTab06CostView);
        final FrameLayout scoreView = (FrameLayout) findViewById(R.id.cmnTab06ScoreView);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // cost:左へ消える
        TranslateAnimation anim = new TranslateAnimation(0.0f, -screenWidth, 0.0f, 0.0f);
        anim.setDuration(duration);
        anim.setFillAfter(true); // アニメーション処理後の位置、状態を保持する
        anim.setInterpolator(new DecelerateInterpolator(2.0f));

        anim.setAnimationListener(this);
        costView.startAnimation(anim);
        // The cost page is set to GONE right away, while its fillAfter slide keeps the off-screen
        // end state.
        costView.setVisibility(View.GONE);

        // score:右からきます
        anim = new TranslateAnimation(screenWidth, 0.0f, 0.0f, 0.0f);
        anim.setDuration(duration);
        anim.setFillAfter(true); // アニメーション処理後の位置、状態を保持する
        anim.setInterpolator(new DecelerateInterpolator(2.0f));
        scoreView.startAnimation(anim);
        scoreView.setVisibility(View.VISIBLE);

        // As in showCostPage, viewMode is already 1 while the slide is still running.
        viewMode = 1;
    }

    /**
     * 年月日の文字列から月を取得する。<br>
     *
     * @param monthStr 年月日
     * @return 月(1-12)、エラーの時は0
     */
    private int getMonth(String monthStr) {
        int month = 0;
        String monthString = null;

        if (monthStr != null) {
            try {
                // Reads the characters at indexes 5 and 6, which are the month digits of a "yyyy
                // MM dd" title. So "xxxx 04 xx" gives 4. Strings shorter than 7 characters or with
                // non-digits there give 0. The value is not range-checked, so "00" also gives 0.
                if (monthStr.length() >= 7) {
                    monthString = monthStr.substring(5, 7);
                    month = Integer.parseInt(monthString);
                }
            } catch (NumberFormatException ne) {
                AppLog.error("EVPHV_UI", logPrefix + ".getMonth " + ne.getMessage());
            }
        }

        return month;
    }

    /**
     * 一日毎の走行データを生成する。<br>
     *
     * @param ecoDrivingReport
     */
    private void buildDailyData(final EcoDrivingReport ecoDrivingReport) {
        // Titles in "yyyy MM dd" form sort as strings in date order, so the TreeMap yields
        // summaries chronologically. Two summaries with the same title keep only the later one.
        dailyDataByDay = new HashMap(); // Key=[int: month(1-12)], Value=[List[EcoSummary]]
        List ecoSummaryList = ecoDrivingReport.getBadges();

        //tree mapをつかって自動的に日付順でソートする
        TreeMap ecoSummaryMap = new TreeMap();

        Iterator ecoSummaryIt = ecoSummaryList.iterator();
        EcoSummary ecoSummary = null;
        while (ecoSummaryIt.hasNext()) {
            ecoSummary = (EcoSummary) ecoSummaryIt.next();
            if (!EvUtils.isNullOrEmpty(ecoSummary.getTitle())) {
                // Summaries with a null or empty title are left out and never appear in the table.
                ecoSummaryMap.put(ecoSummary.getTitle(), ecoSummary);
            }
        }

        int currentMonth = 0;
        int month = 0;
        List dailyDataList = null;
        Iterator it = ecoSummaryMap.keySet().iterator();
        // Entries arrive in title order, so each month's list fills in ascending date order, which
        // displayDailyData then walks backwards.
        while (it.hasNext()) {
            ecoSummary = (EcoSummary) ecoSummaryMap.get((String) it.next());

            // 解析日
            month = getMonth(ecoSummary.getTitle());
            if (month == 0) {
                // 月が解析できない場合は一応無視
                continue;
            }
            // A new list starts whenever the month differs from the previous entry's month. If a
            // month number comes up again after another month, put replaces the earlier list
            // stored under that key.
            if (month != currentMonth) {
                // 月が変わったら新しいリストを作成
                dailyDataList = new ArrayList(31);
                dailyDataByDay.put(new Integer(month), dailyDataList);
                currentMonth = month;
            }
            dailyDataList.add(ecoSummary);
        }
    }

    /**
     * アニメーションの状態によって表示設定を行う。<br>
     *
     */
    private void updateCellVisibility() {
        // Runs after each slide ends. The header and all 31 row cells show the cost column on the
        // cost page and the score column on the score page; until the first slide ends, the cells
        // keep the layout's visibility.
        boolean isCostVisible = (viewMode == 0);

        TextView costHeader = (TextView) findViewById(getResources().getIdentifier("tblHeaderCost", "id", getPackageName()));
        TextView scoreHeader = (TextView) findViewById(getResources().getIdentifier("tblHeaderScore", "id", getPackageName()));
        costHeader.setVisibility(isCostVisible ? View.VISIBLE : View.GONE);
        scoreHeader.setVisibility(isCostVisible ? View.GONE : View.VISIBLE);

        for (int idx = 1; idx <= 31; idx++) {
            LinearLayout costCell = (LinearLayout) findViewById(getResources().getIdentifier("tblCostCell" + idx, "id", getPackageName()));
            LinearLayout scoreCell = (LinearLayout) findViewById(getResources().getIdentifier("tblScoreCell" + idx, "id", getPackageName()));
            costCell.setVisibility(isCostVisible ? View.VISIBLE : View.GONE);
            scoreCell.setVisibility(isCostVisible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * HOME画面へ戻る(Backキー及びBackボタン押下によって呼び出す)。<br>
     *
     */
    public void onBackBtn(View button) {

        // Reached both from the Back key, through dispatchKeyEvent with a null view, and from a
        // Back button. The view is ignored, and the parent EspoTabActivity switches to HOME_TAB.
        AppLog.debug("EVPHV_UI", logPrefix + " onClick Back");

        // トップメニューへ
        ((EspoTabActivity) EspoHistoryActivity.this.getParent()).switchTab(EspoTabActivity.HOME_TAB, null);

    }

}
