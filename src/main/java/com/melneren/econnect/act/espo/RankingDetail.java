/*
 * Value holder for one entry in a monthly ranking's detail list. It has the same string fields as
 * MonthlyInfo, plus logFields, which writes each field to the log. EcoScoreRanking.logFields calls
 * it once for each of its records.
 */
package com.melneren.econnect.act.espo;

import com.melneren.econnect.generic.AppLog;

public class RankingDetail {
	/**
	 * All fields start empty, so logFields prints empty brackets rather than null for any field
	 * that was never set.
	 */
	private String orderForDisplay = "";
	private String order = "";
	private String nickname = "";
	/**
	 * Efficiency, and mileage below, are each kept apart from their unit, so the value and the
	 * unit are set and read separately.
	 */
	private String efficiency = "";
	private String efficiencyUnit = "";
	private String score = "";
	private String oneMonthMileage = "";
	private String oneMonthMileageUnit = "";

	/**
	 * Writes one labelled line per field under the EVPHV_UI tag. The labels are padded to equal
	 * width so the bracketed values line up in the log.
	 */
	public void logFields() {
		AppLog.log("EVPHV_UI", "orderForDisplay =[" + this.orderForDisplay + "]");
		AppLog.log("EVPHV_UI", "order           =[" + this.order + "]");
		AppLog.log("EVPHV_UI", "nickNmaer       =[" + this.nickname + "]");
		AppLog.log("EVPHV_UI", "efficiency      =[" + this.efficiency + "]");
		AppLog.log("EVPHV_UI", "efficiencyUnit  =[" + this.efficiencyUnit + "]");
		AppLog.log("EVPHV_UI", "score           =[" + this.score + "]");
		AppLog.log("EVPHV_UI", "OnemonthMileage =[" + this.oneMonthMileage + "]");
		AppLog.log("EVPHV_UI", "OnemonthMileageU=[" + this.oneMonthMileageUnit + "]");
	}

	public String getEfficiency() {
		return this.efficiency;
	}

	public String getEfficiencyUnit() {
		return this.efficiencyUnit;
	}

	public String getNickname() {
		return this.nickname;
	}

	public String getOneMonthMileage() {
		return this.oneMonthMileage;
	}

	public String getOneMonthMileageUnit() {
		return this.oneMonthMileageUnit;
	}

	public String getOrder() {
		return this.order;
	}

	public String getOrderForDisplay() {
		return this.orderForDisplay;
	}

	public String getScore() {
		return this.score;
	}

	public void setEfficiency(String efficiency) {
		this.efficiency = efficiency;
	}

	public void setEfficiencyUnit(String efficiencyUnit) {
		this.efficiencyUnit = efficiencyUnit;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOneMonthMileage(String oneMonthMileage) {
		this.oneMonthMileage = oneMonthMileage;
	}

	public void setOneMonthMileageUnit(String oneMonthMileageUnit) {
		this.oneMonthMileageUnit = oneMonthMileageUnit;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setOrderForDisplay(String orderForDisplay) {
		this.orderForDisplay = orderForDisplay;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
