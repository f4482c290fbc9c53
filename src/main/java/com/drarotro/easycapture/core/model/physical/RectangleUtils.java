package com.drarotro.easycapture.core.model.physical;

import java.util.List;

/**
 * Relative positions of rectangles.
 */
public class RectangleUtils {

	private RectangleUtils() {
	}

	/** True when the horizontal extents of all the rectangles share at least one x. */
	public static boolean isInCol(List<Rectangle> rectangles) {
		double maxStart = Double.NEGATIVE_INFINITY;
		double minEnd = Double.POSITIVE_INFINITY;
		for (Rectangle r : rectangles) {
			maxStart = Math.max(maxStart, r.getX());
			minEnd = Math.min(minEnd, r.getX() + r.getWidth());
		}
		return maxStart <= minEnd;
	}

	/** True when the vertical extents of all the rectangles share at least one y. */
	public static boolean isInLine(List<Rectangle> rectangles) {
		double maxStart = Double.NEGATIVE_INFINITY;
		double minEnd = Double.POSITIVE_INFINITY;
		for (Rectangle r : rectangles) {
			maxStart = Math.max(maxStart, r.getY());
			minEnd = Math.min(minEnd, r.getY() + r.getHeight());
		}
		return maxStart <= minEnd;
	}
}
