package com.drarotro.easycapture.core.workflow.output.controllers;

import akka.actor.AbstractActor;

import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Runs the outputs of the documents sent by OutputController.sendOutput, one message at a time,
 * and answers each DoOutput with the Boolean result of OutputController.apply.
 */
public class OutputActor extends AbstractActor {

	/** A provider, because OutputController itself needs this actor's reference. */
	private final Provider<OutputController> outputControllerProvider;
	private OutputController outputController;

	@Inject
	public OutputActor(Provider<OutputController> outputControllerProvider) {
		this.outputControllerProvider = outputControllerProvider;
	}

	@Override
	public Receive createReceive() {
		return receiveBuilder()
				.match(OutputActorMessage.DoOutput.class, msg -> getSender().tell(controller().apply(msg), getSelf()))
				.build();
	}

	private OutputController controller() {
		if (outputController == null) {
			outputController = outputControllerProvider.get();
		}
		return outputController;
	}
}
