package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A transcoding of the values of an index: a value read on a document ("value") is replaced by
 * "transcodValue". Each value belongs to the table of one context:
 * GENERIC (a buyer or third part, idSource, in every template),
 * TEMPLATE (every document of a generic template, idParentTemplate),
 * BUYER or THIRDPART (that buyer or third part, idSource, in that template, idParentTemplate).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
	@JsonSubTypes.Type(value = GenericTranscodValue.class, name = "GENERIC"),
	@JsonSubTypes.Type(value = TemplateTranscodValue.class, name = "TEMPLATE"),
	@JsonSubTypes.Type(value = BuyerTranscodValue.class, name = "BUYER"),
	@JsonSubTypes.Type(value = ThirdPartTranscodValue.class, name = "THIRDPART")
})
public abstract class ATranscodValue {

	/** The context of a transcoding table; the type names of the subclasses are these names. */
	public enum CONTEXT_SOURCE {
		GENERIC, TEMPLATE, BUYER, THIRDPART
	}

	private String id;
	private String idExtractor;
	private String idSource;
	private String idParentTemplate;
	private String value;
	private String transcodValue;

	/** A new value of the table of this context. */
	public static ATranscodValue of(CONTEXT_SOURCE context) {
		switch (context) {
			case GENERIC:
				return new GenericTranscodValue();
			case TEMPLATE:
				return new TemplateTranscodValue();
			case BUYER:
				return new BuyerTranscodValue();
			case THIRDPART:
				return new ThirdPartTranscodValue();
			default:
				throw new IllegalArgumentException(String.valueOf(context));
		}
	}

	@JsonIgnore
	public abstract CONTEXT_SOURCE getContextSource();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdExtractor() {
		return idExtractor;
	}

	public void setIdExtractor(String idExtractor) {
		this.idExtractor = idExtractor;
	}

	/** The buyer or third part, for the GENERIC, BUYER and THIRDPART contexts. */
	public String getIdSource() {
		return idSource;
	}

	public void setIdSource(String idSource) {
		this.idSource = idSource;
	}

	/** The generic template, for the TEMPLATE, BUYER and THIRDPART contexts. */
	public String getIdParentTemplate() {
		return idParentTemplate;
	}

	public void setIdParentTemplate(String idParentTemplate) {
		this.idParentTemplate = idParentTemplate;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTranscodValue() {
		return transcodValue;
	}

	public void setTranscodValue(String transcodValue) {
		this.transcodValue = transcodValue;
	}
}
