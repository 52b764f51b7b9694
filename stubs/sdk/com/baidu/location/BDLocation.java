/*
 * Stand-in for the Baidu location SDK's BDLocation: one position fix as LocationClient (the
 * device stand-in) reports it. Only the getters the app calls are here.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float direction;
	private final String province;

	BDLocation(double latitude, double longitude, float radius, float direction, String province) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.direction = direction;
		this.province = province;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in meters; the stand-in's fix comes from a setting, so it is exact (0). */
	public float getRadius() {
		return radius;
	}

	/** Heading of the device in degrees; the stand-in has no compass, so 0 (north). */
	public float getDirection() {
		return direction;
	}

	/** Province name, or null when the option did not ask for the address or none was set. */
	public String getProvince() {
		return province;
	}

	@Override
	public String toString() {
		return "BDLocation[" + latitude + "," + longitude + (province != null ? "," + province : "") + "]";
	}
}
