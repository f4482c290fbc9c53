/*
 * One log entry held as a mutable bean. The five-argument constructor stamps the current time,
 * while the empty constructor leaves every field null for mapping tools to fill. toString renders
 * the entry as "[topic/action] objectId by user: message".
 */
package com.drarotro.easycapture.core.model.logs;

import java.util.Date;

/**
 * One entry of the activity log: what was done (action) on which kind of object (topic), the
 * object's id and the login of the user who did it.
 */
public class Log {

	public enum ACTION {
		ADD,
		UPDATE,
		DELETE,
		VALIDATE,
		SEND,
		INTERPRET,
		REINTERPRET,
		SPLIT,
		MERGE
	}

	public enum TOPIC {
		DOCUMENTS,
		BUYERS,
		THIRDPART,
		ACCOUNT_ENTRY,
		ACCOUNT_BUNDLE
	}

	/**
	 * Neither constructor sets this, so it stays null until setId is called.
	 */
	private String id;
	private String message;
	private ACTION action;
	private TOPIC topic;
	private String objectId;
	private String user;
	private Date date;

	public Log() {
	}

	public Log(String message, ACTION action, TOPIC topic, String objectId, String user) {
		this.message = message;
		this.action = action;
		this.topic = topic;
		this.objectId = objectId;
		this.user = user;
		// Records the time the Log object is built, not the time of the action, so a Log built
		// after the event carries the later time.
		this.date = new Date();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ACTION getAction() {
		return action;
	}

	public void setAction(ACTION action) {
		this.action = action;
	}

	public TOPIC getTopic() {
		return topic;
	}

	public void setTopic(TOPIC topic) {
		this.topic = topic;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public String toString() {
		// Null fields print as the text "null"; for example, a bean made with the empty
		// constructor prints "[null/null] null by null: null".
		return "[" + topic + "/" + action + "] " + objectId + " by " + user + ": " + message;
	}
}
