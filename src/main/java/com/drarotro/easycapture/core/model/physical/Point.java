package com.drarotro.easycapture.core.model.physical;

/**
 * A point of a page, in the same unit as the rectangles.
 */
public class Point {

	private final double x;
	private final double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
