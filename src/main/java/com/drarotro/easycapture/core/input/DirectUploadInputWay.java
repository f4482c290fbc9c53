package com.drarotro.easycapture.core.input;

/**
 * Documents sent through the web service for a buyer.
 */
public class DirectUploadInputWay {

	private final String buyerId;
	private final String buyerName;

	public DirectUploadInputWay(String buyerId, String buyerName) {
		this.buyerId = buyerId;
		this.buyerName = buyerName;
	}

	public String getBuyerId() {
		return buyerId;
	}

	public String getBuyerName() {
		return buyerName;
	}
}
