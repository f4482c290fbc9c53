package com.drarotro.common.utils;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class ListOperationUtils {

	private ListOperationUtils() {
	}

	/**
	 * Keeps the elements that are instances of the given class, cast to it.
	 */
	public static <T> Stream<T> filterAndCastList(Stream<?> stream, Class<T> clazz) {
		return stream.filter(clazz::isInstance).map(clazz::cast);
	}

	/**
	 * Cartesian products of the list with itself, of sizes minSize to maxSize, kept when the
	 * predicate accepts them.
	 */
	public static <T> List<List<T>> getCartesianProductOfList(List<T> list, int minSize, int maxSize, Predicate<List<T>> filter) {
		throw new UnsupportedOperationException("issue #4");
	}
}
