package com.drarotro.easycapture.core.actors;

import com.drarotro.easycapture.core.actors.messages.BuyerAbsorptionMessage;

import akka.actor.AbstractActor;
import play.Logger;

/**
 * Absorbs the documents of a buyer's DMS input folders. The absorption itself comes with issue #6:
 * for now a request is only logged.
 */
public class DMSAbsorptionActor extends AbstractActor {

	@Override
	public Receive createReceive() {
		return receiveBuilder()
				.match(BuyerAbsorptionMessage.class, this::absorb)
				.build();
	}

	private void absorb(BuyerAbsorptionMessage message) {
		Logger.info("DMS absorption requested for buyer {} (prior: {})", message.getBuyer().getId(), message.isPriorMessage());
	}
}
