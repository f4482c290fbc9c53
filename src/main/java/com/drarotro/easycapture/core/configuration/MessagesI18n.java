package com.drarotro.easycapture.core.configuration;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collections;

import play.i18n.MessagesApi;

/**
 * The messages of conf/messages, in the application's default language.
 */
@Singleton
public class MessagesI18n {

	private final MessagesApi messagesApi;

	@Inject
	public MessagesI18n(MessagesApi messagesApi) {
		this.messagesApi = messagesApi;
	}

	/** The message of the key; the key itself when it has none. */
	public String getMessage(String key) {
		return messagesApi.preferred(Collections.emptyList()).at(key);
	}
}
