/*
 * Stand-in for the Baidu location SDK's LocationClientOption: keeps the options it is given.
 */
package com.baidu.location;

/**
 * Each setter only stores its value in a public field; the LocationClient stub keeps the option
 * object but never reads it.
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	public LocationMode locationMode;
	public String coorType;
	public boolean isNeedAddress;
	public boolean needDeviceDirect;
	public boolean openGps;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setIsNeedAddress(boolean need) {
		isNeedAddress = need;
	}

	public void setNeedDeviceDirect(boolean need) {
		needDeviceDirect = need;
	}

	public void setOpenGps(boolean open) {
		openGps = open;
	}
}
