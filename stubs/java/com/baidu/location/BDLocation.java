/*
 * Stand-in for the Baidu location SDK's BDLocation (a position fix from the device): latitude,
 * longitude (bd09ll) and the result type; Parcelable so it travels in an Intent.
 */
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {
	/** Result types of the SDK: a GPS fix and a network fix are successes. */
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final int locType;

	public BDLocation(double latitude, double longitude, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeInt(locType);
	}

	public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
		@Override
		public BDLocation createFromParcel(Parcel in) {
			return new BDLocation(in.readDouble(), in.readDouble(), in.readInt());
		}

		@Override
		public BDLocation[] newArray(int size) {
			return new BDLocation[size];
		}
	};
}
