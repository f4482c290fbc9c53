package com.drarotro.easycapture.core.model.part;

/**
 * A kind of third part (supplier, customer...).
 */
public class ThirdPartType {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
