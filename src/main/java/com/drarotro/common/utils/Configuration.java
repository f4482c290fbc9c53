/*
 * Wraps a Typesafe Config so that a missing key gives a fallback instead of the exception Config
 * throws. Each getter checks hasPath first.
 */
package com.drarotro.common.utils;

import com.typesafe.config.Config;

/**
 * Read access to the application settings, with the default values that the callers give.
 */
public class Configuration {

	private final Config config;

	public Configuration(Config config) {
		this.config = config;
	}

	public String getString(String key) {
		// Without a default, a missing key gives null.
		return config.hasPath(key) ? config.getString(key) : null;
	}

	public String getString(String key, String defaultValue) {
		return config.hasPath(key) ? config.getString(key) : defaultValue;
	}

	public int getInt(String key, int defaultValue) {
		return config.hasPath(key) ? config.getInt(key) : defaultValue;
	}

	public String[] getStringArray(String key) {
		// A missing key gives an empty array, never null.
		return config.hasPath(key) ? config.getStringList(key).toArray(new String[0]) : new String[0];
	}
}
