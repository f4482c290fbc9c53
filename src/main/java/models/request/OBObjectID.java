package models.request;

import play.mvc.PathBindable;

/**
 * The id of an object, taken from a path segment of a request.
 */
public class OBObjectID implements PathBindable<OBObjectID> {

	private String id;

	public OBObjectID() {
	}

	public String getId() {
		return id;
	}

	@Override
	public OBObjectID bind(String key, String txt) {
		this.id = txt;
		return this;
	}

	@Override
	public String unbind(String key) {
		return id;
	}

	@Override
	public String javascriptUnbind() {
		return "function(k,v) {return v}";
	}
}
