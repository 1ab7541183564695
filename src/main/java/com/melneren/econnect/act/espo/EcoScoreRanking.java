/*
 * Holds one month's eco ranking summary as strings, along with a list of detail entries, and can
 * write all of it to the log.
 */
package com.melneren.econnect.act.espo;

import java.util.ArrayList;
import java.util.List;

import com.melneren.econnect.generic.AppLog;

public class EcoScoreRanking {
	/**
	 * Every string field starts empty rather than null, so logFields prints empty brackets for any
	 * field whose setter has not run.
	 */
	private String month = "";
	private String rating = "";
	private String ranking = "";
	private String score = "";
	private String compare = "";
	/**
	 * This is a raw list. logFields casts each element to RankingDetail, so storing anything else
	 * here through setRecords makes logging throw ClassCastException.
	 */
	private List records = new ArrayList();

	public void logFields() {
		AppLog.log("EVPHV_UI", "Month  =[" + this.month + "]");
		AppLog.log("EVPHV_UI", "Rating =[" + this.rating + "]");
		AppLog.log("EVPHV_UI", "Ranking=[" + this.ranking + "]");
		AppLog.log("EVPHV_UI", "Score  =[" + this.score + "]");
		AppLog.log("EVPHV_UI", "Compare=[" + this.compare + "]");
		// Each detail writes its own block of lines after the summary lines, in list order.
		for (RankingDetail detail: (List<RankingDetail>)this.records) {
			detail.logFields();
		}
	}

	public String getCompare() {
		return this.compare;
	}

	/**
	 * Returns the field itself, so a caller that adds to this list changes this object's records.
	 */
	public List getRecords() {
		return this.records;
	}

	public String getMonth() {
		return this.month;
	}

	public String getRanking() {
		return this.ranking;
	}

	public String getRating() {
		return this.rating;
	}

	public String getScore() {
		return this.score;
	}

	public void setCompare(String compare) {
		this.compare = compare;
	}

	public void setRecords(List records) {
		this.records = records;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
