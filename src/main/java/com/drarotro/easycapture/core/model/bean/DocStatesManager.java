package com.drarotro.easycapture.core.model.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.drarotro.easycapture.core.model.users.OBUser;

/**
 * The history of the states a document reached, with who and when.
 */
public class DocStatesManager {

	private List<DocStateStatus> docStates = new ArrayList<>();

	public List<DocStateStatus> getDocStates() {
		return docStates;
	}

	public void setDocStates(List<DocStateStatus> docStates) {
		this.docStates = docStates;
	}

	public void addDocState(String userId, String userName, DocumentState state) {
		docStates.add(new DocStateStatus(userId, userName, state, new Date()));
	}

	public void addDocState(OBUser user, DocumentState state) {
		addDocState(user.getId(), user.getLogin(), state);
	}

	/** The last time the document reached the state, or null. */
	public DocStateStatus getByDocState(DocumentState state) {
		DocStateStatus found = null;
		for (DocStateStatus status : docStates) {
			if (status.getState() == state) {
				found = status;
			}
		}
		return found;
	}
}
