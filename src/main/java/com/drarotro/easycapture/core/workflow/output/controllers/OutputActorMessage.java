package com.drarotro.easycapture.core.workflow.output.controllers;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.output.StandardOutput;

import java.util.List;

/**
 * Messages of the OutputActor.
 */
public final class OutputActorMessage {

	private OutputActorMessage() {
	}

	/** Send a document to outputs; the actor answers with a Boolean, true when all succeeded. */
	public static final class DoOutput {
		public final DocumentBean bean;
		public final String user;
		public final boolean automatically;
		public final DocumentState failState;
		public final DocumentState successState;
		/** Sorted in place by the output controller. */
		public final List<StandardOutput> standardOutputs;

		public DoOutput(DocumentBean bean, String user, boolean automatically, DocumentState failState,
				DocumentState successState, List<StandardOutput> standardOutputs) {
			this.bean = bean;
			this.user = user;
			this.automatically = automatically;
			this.failState = failState;
			this.successState = successState;
			this.standardOutputs = standardOutputs;
		}
	}
}
