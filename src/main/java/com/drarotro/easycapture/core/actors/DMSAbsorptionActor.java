package com.drarotro.easycapture.core.actors;

import java.io.File;

import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.actors.messages.BuyerAbsorptionMessage;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.input.DirectUploadInputWay;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.google.inject.Inject;

import akka.actor.AbstractActor;
import play.Logger;
import src.console.AkkaRunner.AppAkkaRunner;

/**
 * Absorbs the documents of a buyer's DMS input folders: each document's file is fetched from the
 * DMS and sent into the capture workflow for the buyer, then removed from the input folder; a
 * document that fails stays there.
 */
public class DMSAbsorptionActor extends AbstractActor {

	private final IDMSService dmsService;
	private final AppAkkaRunner appAkkaRunner;

	@Inject
	public DMSAbsorptionActor(IDMSService dmsService, AppAkkaRunner appAkkaRunner) {
		this.dmsService = dmsService;
		this.appAkkaRunner = appAkkaRunner;
	}

	@Override
	public Receive createReceive() {
		return receiveBuilder()
				.match(BuyerAbsorptionMessage.class, this::absorb)
				.build();
	}

	private void absorb(BuyerAbsorptionMessage message) {
		Buyer buyer = message.getBuyer();
		for (DMSFolderInputWay inputWay : buyer.getDMSFolderInput()) {
			ListOperationUtils.filterAndCastList(dmsService.getContentOfDMSFolder(inputWay.getDmsFolder()).stream(), DMSDocument.class).forEach(document -> {
				try {
					File file = dmsService.getDocumentFile(document);
					if (file != null) {
						appAkkaRunner.sendPriorDocuments(file, document.getName(), new DirectUploadInputWay(buyer.getId(), buyer.getName()));
						dmsService.deleteDMSItem(document);
					}
				} catch (Exception e) {
					Logger.error("DMS absorption of document " + document.getIDDMS() + " for buyer " + buyer.getId() + " failed", e);
				}
			});
		}
	}
}
