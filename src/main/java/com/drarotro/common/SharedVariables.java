package com.drarotro.common;

import java.util.Observable;

/**
 * Application-wide observable: its observers are notified with event names such as
 * "DMS_CONFIG_UPDATED".
 */
@SuppressWarnings("deprecation")
public class SharedVariables extends Observable {

	private static final SharedVariables INSTANCE = new SharedVariables();

	private SharedVariables() {
	}

	public static SharedVariables getInstance() {
		return INSTANCE;
	}

	/** Notifies every observer with the given event. */
	public synchronized void notifyObserversByUs(String event) {
		setChanged();
		notifyObservers(event);
	}
}
