/*
 * Mutable value object that accepts any int or float without checks; toString prints all three on
 * one line, for example PanchangShift{addHours=5, moon=0.5, sun=1.25}.
 */
package com.talmelio.values;

/**
 * Holds an hour offset and two float values. Each field stays zero until its setter is called.
 */
public class PanchangShift {
	private int addHours;
	private float moon;
	private float sun;

	public int getAddHours() {
		return addHours;
	}

	public void setAddHours(int addHours) {
		this.addHours = addHours;
	}

	public void setMoon(float moon) {
		this.moon = moon;
	}

	public float getMoon() {
		return moon;
	}

	public void setSun(float sun) {
		this.sun = sun;
	}

	public float getSun() {
		return sun;
	}

	@Override
	public String toString() {
		return "PanchangShift{" + "addHours=" + addHours + ", moon=" + moon + ", sun=" + sun + '}';
	}

}
