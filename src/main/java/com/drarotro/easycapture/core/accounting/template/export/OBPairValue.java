/*
 * Holds a key and a value in final fields. Either one can be null, and equality stays by identity.
 */
package com.drarotro.easycapture.core.accounting.template.export;

public class OBPairValue<K, V> {

	private final K key;
	private final V value;

	public OBPairValue(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
