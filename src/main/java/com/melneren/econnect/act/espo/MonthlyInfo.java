/*
 * Plain value holder for one row of monthly ranking figures. It keeps every number and unit as a
 * string that starts empty, so getters return an empty string rather than null until a setter
 * runs.
 */
package com.melneren.econnect.act.espo;

public class MonthlyInfo {
	/**
	 * orderForDisplay and order are set independently, so the position shown can differ from the
	 * raw order value.
	 */
	private String orderForDisplay = "";
	private String order = "";
	private String nickname = "";
	/**
	 * Efficiency and its unit are stored apart. A caller that shows the value has to read
	 * efficiencyUnit as well.
	 */
	private String efficiency = "";
	private String efficiencyUnit = "";
	private String score = "";
	/**
	 * Mileage also pairs with a separate unit field. The field set matches RankingDetail, but this
	 * class has no logging method.
	 */
	private String oneMonthMileage = "";
	private String oneMonthMileageUnit = "";

	public String getScore() {
		return this.score;
	}

	public String getEfficiency() {
		return this.efficiency;
	}

	public String getEfficiencyUnit() {
		return this.efficiencyUnit;
	}

	public String getOrder() {
		return this.order;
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

	public String getOrderForDisplay() {
		return this.orderForDisplay;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setEfficiency(String efficiency) {
		this.efficiency = efficiency;
	}

	public void setEfficiencyUnit(String efficiencyUnit) {
		this.efficiencyUnit = efficiencyUnit;
	}

	public void setOrder(String order) {
		this.order = order;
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

	public void setOrderForDisplay(String orderForDisplay) {
		this.orderForDisplay = orderForDisplay;
	}
}
