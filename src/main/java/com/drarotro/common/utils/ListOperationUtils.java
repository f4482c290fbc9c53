package com.drarotro.common.utils;

import java.util.ArrayList;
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
		List<List<T>> result = new ArrayList<>();
		for (int size = Math.max(minSize, 1); size <= maxSize; size++) {
			addProducts(list, size, 0, new ArrayList<>(), filter, result);
		}
		return result;
	}

	// The elements of a product are taken in list order, each index once, so no product is a
	// reordering of another.
	private static <T> void addProducts(List<T> list, int size, int from, List<T> current, Predicate<List<T>> filter, List<List<T>> result) {
		if (current.size() == size) {
			if (filter == null || filter.test(current)) {
				result.add(new ArrayList<>(current));
			}
			return;
		}
		for (int i = from; i < list.size(); i++) {
			current.add(list.get(i));
			addProducts(list, size, i + 1, current, filter, result);
			current.remove(current.size() - 1);
		}
	}
}
