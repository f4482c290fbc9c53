package com.drarotro.easycapture.core.business.document.builder;

/**
 * An index computed by a script from the other indexes.
 */
public class DocIndexScriptExtractor extends DocIndexExtractor {

	private String script;

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}
