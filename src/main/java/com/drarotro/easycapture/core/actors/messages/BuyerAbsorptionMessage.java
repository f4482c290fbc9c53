package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.core.model.part.Buyer;

/**
 * Asks the DMS absorption actor to import the documents of a buyer's DMS input folders.
 */
public class BuyerAbsorptionMessage {

	private final Buyer buyer;
	private boolean priorMessage;

	public BuyerAbsorptionMessage(Buyer buyer) {
		this.buyer = buyer;
	}

	public Buyer getBuyer() {
		return buyer;
	}

	public boolean isPriorMessage() {
		return priorMessage;
	}

	public void setPriorMessage(boolean priorMessage) {
		this.priorMessage = priorMessage;
	}
}
