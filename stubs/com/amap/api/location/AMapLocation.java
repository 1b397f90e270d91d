/*
 * Plain stand-in for AMap's location fix: an Android Location plus the city, city code, nearest
 * place name and address that the location stand-in looks up in the places data file.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final String city;
	private final String cityCode;
	private final String poiName;
	private final String address;
	/**
	 * Always code 0, even when no place matched and the names are null; AMap reports a failed fix
	 * through a nonzero code.
	 */
	private final AMapLocException exception = new AMapLocException(0);

	public AMapLocation(Location fix, String city, String cityCode, String poiName, String address) {
		super(fix);
		this.city = city;
		this.cityCode = cityCode;
		this.poiName = poiName;
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getPoiName() {
		return poiName;
	}

	public String getAddress() {
		return address;
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
