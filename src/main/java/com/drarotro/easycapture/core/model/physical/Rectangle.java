package com.drarotro.easycapture.core.model.physical;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * An area of a page: its top left corner (x, y), its width and its height.
 */
public class Rectangle {

	private double x;
	private double y;
	private double width;
	private double height;

	public Rectangle() {
	}

	public Rectangle(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	/** True for the rectangle with every coordinate at 0 (no location). */
	@JsonIgnore
	public boolean isNullRectangle() {
		return x == 0 && y == 0 && width == 0 && height == 0;
	}

	@JsonIgnore
	public Point getCenter() {
		return new Point(x + width / 2, y + height / 2);
	}

	/** True when the centre of the given rectangle is inside this one, edges included; false for null. */
	public boolean holdsCenterOf(Rectangle r) {
		if (r == null) {
			return false;
		}
		Point c = r.getCenter();
		return c.getX() >= x && c.getX() <= x + width && c.getY() >= y && c.getY() <= y + height;
	}
}
