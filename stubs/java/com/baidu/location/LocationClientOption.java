package com.baidu.location;

// Stand-in for the Baidu location SDK: the options LocationClient honours.
// scanSpan < 1000 ms means a single location per start().

public class LocationClientOption {

	private String coorType = "gcj02";
	private int scanSpan;
	private boolean isNeedAddress;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getCoorType() {
		return coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public boolean isNeedAddress() {
		return isNeedAddress;
	}
}
