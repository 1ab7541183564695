package com.melneren.econnect.act.chargecontrol;

// One row of assets/converseSoc.xml: the displayed percent and the SOC bounds that map to it,
// one pair while the SOC rises and one while it falls
final class SocRange {

	private int percent;
	private int increaseMax;
	private int increaseMin;
	private int reductionMax;
	private int reductionMin;

	public SocRange(ChargeControl control) {
	}

	public int getPercent() {
		return percent;
	}

	public int getIncreaseMax() {
		return increaseMax;
	}

	public int getIncreaseMin() {
		return increaseMin;
	}

	public int getReductionMax() {
		return reductionMax;
	}

	public int getReductionMin() {
		return reductionMin;
	}

	public void setPercent(int i) {
		percent = i;
	}

	public void setIncreaseMax(int i) {
		increaseMax = i;
	}

	public void setIncreaseMin(int i) {
		increaseMin = i;
	}

	public void setReductionMax(int i) {
		reductionMax = i;
	}

	public void setReductionMin(int i) {
		reductionMin = i;
	}
}
