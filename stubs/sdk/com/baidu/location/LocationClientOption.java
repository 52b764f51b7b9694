/*
 * Stand-in for the Baidu location SDK's LocationClientOption: the settings a LocationClient runs
 * with. Only the members the app calls are here; LocationClient reads them.
 */
package com.baidu.location;

public class LocationClientOption {
	/** Positioning mode; the stand-in reports the same set position in every mode. */
	public enum LocationMode {
		/**
		 * This is the only mode here; the Baidu SDK also has Battery_Saving and Device_Sensors.
		 */
		Hight_Accuracy
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "bd09ll";
	int scanSpan = 0;
	boolean needAddress = false;
	boolean needDeviceDirect = false;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	/** Coordinate system of the reported fix; the set position is taken to be in this system. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes while started; below 1000 means one fix per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Whether fixes carry the address (province). */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}
}
