/*
 * Stores a latitude/longitude pair as BigDecimal values built with new BigDecimal(double), which
 * keeps each double's exact binary value rather than its shortest decimal form.
 */
package com.talmelio.geo;

import java.math.BigDecimal;

public class Coordinates {
	
	private BigDecimal latitude,longitude;
	
	public Coordinates(double userCoordinateLatitude,
			double userCoordinateLongitude) {
		latitude=new BigDecimal(userCoordinateLatitude);
		longitude=new BigDecimal(userCoordinateLongitude);
	}

	public BigDecimal getLatitude() {
		return latitude;
	}
	
	public BigDecimal getLongitude() {
		return longitude;
	}
}
