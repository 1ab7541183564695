/*
 * Rebuilds the ranking page on every resume from the report held by the parent EspoTabActivity. It
 * picks score or efficiency data, indexes it by month, turns the last six months into graph
 * points, then fills the rank, value and list rows from the current month's record. onCreate only
 * inflates the layout and adds the graph view once, so onResume must redraw from scratch. Back, by
 * key or button, returns to the home tab.
 */
package com.melneren.econnect.act.espo;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melneren.econnect.R;
import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ranking page. The home page puts "rankingBtn" = "score" or "efficiency" under the "ranking"
 * params before switching here. The page draws the user's rating of the current month and the
 * five before it with EspoRankingGraph, and lists the current month's ranking rows.
 */
public class EspoRankingActivity extends Activity {

	static final String logPrefix = EspoRankingActivity.class.getName() + " ";

	private EspoRankingGraph graph = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug("EVPHV_UI", logPrefix + ".onCreate ----------");

		setContentView(R.layout.espo_ranking);
		// Created once here; each onResume clears and redraws it.
		graph = new EspoRankingGraph(this);
		((FrameLayout) findViewById(R.id.espo_ranking_graph)).addView(graph);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.debug("EVPHV_UI", logPrefix + ".onResume ---------->>>");

		// The cast requires this activity to run inside an EspoTabActivity.
		EspoTabActivity tabActivity = (EspoTabActivity) getParent();
		// Any value other than "score", including a missing one, selects efficiency.
		boolean score = "score".equals(tabActivity.getParams("ranking").get("rankingBtn"));
		EcoDrivingReport report = tabActivity.getHomeContent();
		((TextView) findViewById(R.id.espo_ranking_title)).setText(score ? R.string.espo_score_ranking : R.string.espo_efficiency_ranking);

		// Score rankings are EcoScoreRanking, efficiency rankings MonthlyRecord; both keyed by
		// their "yyyy MM" month.
		Map byMonth = new HashMap();
		// If two rankings share a month, the later one in the list replaces the earlier.
		for (Object ranking : score ? report.getScoreRankings() : report.getMonthlyRankings()) {
			byMonth.put(score ? ((EcoScoreRanking) ranking).getMonth() : ((MonthlyRecord) ranking).getMonth(), ranking);
		}

		// Point i (0 oldest, 5 this month) maps the rating in percent to the rank; rank "1" is
		// drawn as TOP. A month without a rating stays empty and breaks the line.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM");
		Calendar cal = Calendar.getInstance();
		// Starts six months back; each loop step adds one month first, so in March i=0 is October
		// and i=5 is March.
		cal.add(Calendar.MONTH, -6);
		Map graphData = new HashMap();
		// After the loop this holds the current month's record, or null, and feeds the summary
		// below.
		Object thisMonth = null;
		for (int i = 0; i < 6; i++) {
			cal.add(Calendar.MONTH, 1);
			thisMonth = byMonth.get(sdf.format(cal.getTime()));
			Map point = new HashMap();
			if (thisMonth != null) {
				Integer rating = EvUtils.parsePercent(score ? ((EcoScoreRanking) thisMonth).getRating() : ((MonthlyRecord) thisMonth).getRating());
				// A null or negative rating leaves the point empty.
				if (rating != null && rating >= 0) {
					point.put(rating, score ? ((EcoScoreRanking) thisMonth).getRanking() : ((MonthlyRecord) thisMonth).getRanking());
				}
			}
			// Every index 0 to 5 gets an entry, even an empty map.
			graphData.put(Integer.valueOf(i), point);
		}
		// Cleared first so repeated resumes do not draw over the previous graph.
		graph.clearBackground();
		graph.drawGraph(graphData);

		// These stay empty strings when the current month has no record.
		String rank = "";
		String value = "";
		String unit = "";
		List details = new ArrayList();
		// instanceof is false for null, so no record skips both branches.
		if (thisMonth instanceof EcoScoreRanking) {
			rank = ((EcoScoreRanking) thisMonth).getRanking();
			value = EvUtils.formatIntPercent(((EcoScoreRanking) thisMonth).getScore(), "-");
			details = ((EcoScoreRanking) thisMonth).getRecords();
		} else if (thisMonth instanceof MonthlyRecord) {
			rank = ((MonthlyRecord) thisMonth).getRanking();
			value = EvUtils.formatOneDecimal(((MonthlyRecord) thisMonth).getEfficiency(), "-");
			// The parser keeps the unit of YourValue in drivingScore.
			unit = EvUtils.getEconomyUnitLabel(this, ((MonthlyRecord) thisMonth).getDrivingScore());
			details = ((MonthlyRecord) thisMonth).getEntries();
		}
		((TextView) findViewById(R.id.espo_ranking_your_rank)).setText(getString(R.string.espo_ranking_your_rank, EvUtils.formatThousands(rank)));
		((TextView) findViewById(R.id.espo_ranking_your_value)).setText(getString(R.string.espo_ranking_your_value, value, unit));

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Object o : details) {
			// Each detail must be a RankingDetail or the cast throws.
			RankingDetail detail = (RankingDetail) o;
			Map<String, String> row = new HashMap<String, String>();
			row.put("order", detail.getOrderForDisplay());
			row.put("nickname", detail.getNickname());
			row.put("value", score ? EvUtils.formatIntPercent(detail.getScore(), "-")
					: EvUtils.formatOneDecimal(detail.getEfficiency(), "-") + " " + EvUtils.getEconomyUnitLabel(this, detail.getEfficiencyUnit()));
			row.put("mileage", EvUtils.formatNumberDecimal(detail.getOneMonthMileage(), "-") + " " + EvUtils.getDistanceUnitLabel(this, detail.getOneMonthMileageUnit()));
			rows.add(row);
		}
		((ListView) findViewById(R.id.espo_ranking_list)).setAdapter(new SimpleAdapter(this, rows, R.layout.espo_ranking_row,
				new String[] {"order", "nickname", "value", "mileage"},
				new int[] {R.id.espo_ranking_order, R.id.espo_ranking_nickname, R.id.espo_ranking_value, R.id.espo_ranking_mileage}));

		AppLog.debug("EVPHV_UI", logPrefix + ".onResume <<<----------");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes the Back key-down and switches to the home tab instead of the default Back
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackBtn(null);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * button is null when called from dispatchKeyEvent; it is not read.
	 */
	public void onBackBtn(View button) {
		AppLog.debug("EVPHV_UI", logPrefix + " onClick Back");
		((EspoTabActivity) getParent()).switchTab(EspoTabActivity.HOME_TAB, null);
	}
}
