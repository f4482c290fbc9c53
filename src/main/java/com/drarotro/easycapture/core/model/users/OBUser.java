package com.drarotro.easycapture.core.model.users;

import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A user of the web service: login, SHA-256 hex of the password, the ids of the buyers whose
 * documents he may see and the pages he may use.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = OBUser.class)
@JsonSubTypes({
		@JsonSubTypes.Type(value = OBUser.class, name = "OBUser"),
		@JsonSubTypes.Type(value = DMSUser.class, name = "DMSUser")
})
public class OBUser {

	private String id;
	private String login;
	private String password;
	private String name;
	private List<String> buyers = new ArrayList<>();
	private List<PageRight.PAGE_RIGHT> pageRights = new ArrayList<>();

	public boolean canAccessPage(PageRight.PAGE_RIGHT page) {
		return pageRights != null && pageRights.contains(page);
	}

	/**
	 * A state that one page works on needs that page's right; the other states are open to every
	 * user.
	 */
	public boolean canAccessState(DocumentState state) {
		switch (state) {
			case REINTERPRETATION:
			case SEND_IN_PROGRESS:
			case WORKFLOW_DONE:
				return canAccessPage(PageRight.PAGE_RIGHT.VIDEOCODAGE);
			case VIDEOCODAGE_DONE:
				return canAccessPage(PageRight.PAGE_RIGHT.ACCOUNTS_ENTRY);
			case ENTRY_DONE:
				return canAccessPage(PageRight.PAGE_RIGHT.ANALYTICALBREACKDOWN) || DMSUser.onlyDMSDocument(this);
			default:
				return true;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getBuyers() {
		return buyers;
	}

	public void setBuyers(List<String> buyers) {
		this.buyers = buyers;
	}

	public List<PageRight.PAGE_RIGHT> getPageRights() {
		return pageRights;
	}

	public void setPageRights(List<PageRight.PAGE_RIGHT> pageRights) {
		this.pageRights = pageRights;
	}
}
