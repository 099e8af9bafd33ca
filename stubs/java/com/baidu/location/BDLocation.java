package com.baidu.location;

// Stand-in for the Baidu location SDK: one location result. Address fields are null when the
// client option did not ask for an address.

public class BDLocation {

	private double latitude;
	private double longitude;
	private String coorType;
	private String city;
	private String district;
	private String street;

	BDLocation(double latitude, double longitude, String coorType, String city, String district, String street) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.coorType = coorType;
		this.city = city;
		this.district = district;
		this.street = street;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCoorType() {
		return coorType;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
