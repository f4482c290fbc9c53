/*
 * Plain mutable record of one state change, built by DocStatesManager.addDocState with the current
 * date and read back by getByDocState.
 */
package com.drarotro.easycapture.core.model.bean;

import java.util.Date;

/**
 * A state reached by a document: who made it reach it and when.
 */
public class DocStateStatus {

	private String userId;
	private String userName;
	private DocumentState state;
	private Date date;

	/**
	 * Leaves every field null, so readers must allow for missing values.
	 */
	public DocStateStatus() {
	}

	/**
	 * Keeps the given Date object itself, so changing it later changes this record.
	 */
	public DocStateStatus(String userId, String userName, DocumentState state, Date date) {
		this.userId = userId;
		this.userName = userName;
		this.state = state;
		this.date = date;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public DocumentState getState() {
		return state;
	}

	public void setState(DocumentState state) {
		this.state = state;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
