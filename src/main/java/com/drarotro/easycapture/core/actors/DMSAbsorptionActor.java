package com.drarotro.easycapture.core.actors;

import java.io.File;
import java.time.Duration;
import java.util.Observer;

import com.drarotro.common.SharedVariables;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.actors.messages.BuyerAbsorptionMessage;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.input.DirectUploadInputWay;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.google.inject.Inject;
import com.typesafe.config.Config;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;
import akka.actor.Cancellable;
import play.Logger;
import src.console.AkkaRunner.AppAkkaRunner;

/**
 * Absorbs the documents of a buyer's DMS input folders: each document's file is fetched from the
 * DMS and sent into the capture workflow for the buyer, then removed from the input folder; a
 * document that fails stays there. The documents of a prior message are captured before those of
 * the automatic scan: while the stored DMS configuration has autoScan (at start, and after each DMS
 * configuration event of SharedVariables), every buyer with DMS input folders is absorbed at the
 * interval dms.autoScan.interval.
 */
public class DMSAbsorptionActor extends AbstractActor {

	/** The message of the automatic scan, at each interval. */
	private static final Object SCAN = new Object();

	private final IDMSService dmsService;
	private final AppAkkaRunner appAkkaRunner;
	private final DMSConfigDAO dmsConfigDAO;
	private final BuyerService buyerService;
	private final Duration interval;
	private Observer observer;
	private Cancellable scan;

	@Inject
	public DMSAbsorptionActor(IDMSService dmsService, AppAkkaRunner appAkkaRunner, DMSConfigDAO dmsConfigDAO, BuyerService buyerService, Config config) {
		this.dmsService = dmsService;
		this.appAkkaRunner = appAkkaRunner;
		this.dmsConfigDAO = dmsConfigDAO;
		this.buyerService = buyerService;
		this.interval = config.getDuration("dms.autoScan.interval");
	}

	@Override
	public void preStart() {
		ActorRef self = getSelf();
		observer = (observable, event) -> self.tell(event, ActorRef.noSender());
		SharedVariables.getInstance().addObserver(observer);
		// the scan as the stored configuration tells at start
		self.tell("START", ActorRef.noSender());
	}

	@Override
	public void postStop() {
		SharedVariables.getInstance().deleteObserver(observer);
		if (scan != null) {
			scan.cancel();
		}
	}

	@Override
	public Receive createReceive() {
		return receiveBuilder()
				.match(BuyerAbsorptionMessage.class, this::absorb)
				.matchEquals(SCAN, m -> scan())
				.match(String.class, event -> scheduleScan())
				.build();
	}

	/** Starts the automatic scan when the stored configuration has autoScan, stops it otherwise. */
	private void scheduleScan() {
		if (scan != null) {
			scan.cancel();
			scan = null;
		}
		DMSConfig dmsConfig = dmsConfigDAO.getDMSConfig();
		if (dmsConfig != null && dmsConfig.getAutoScan()) {
			scan = getContext().getSystem().scheduler().schedule(interval, interval, getSelf(), SCAN, getContext().getDispatcher(), ActorRef.noSender());
		}
	}

	private void scan() {
		for (Buyer buyer : buyerService.getAllBuyers()) {
			if (!buyer.getDMSFolderInput().isEmpty()) {
				getSelf().tell(new BuyerAbsorptionMessage(buyer), ActorRef.noSender());
			}
		}
	}

	private void absorb(BuyerAbsorptionMessage message) {
		Buyer buyer = message.getBuyer();
		for (DMSFolderInputWay inputWay : buyer.getDMSFolderInput()) {
			ListOperationUtils.filterAndCastList(dmsService.getContentOfDMSFolder(inputWay.getDmsFolder()).stream(), DMSDocument.class).forEach(document -> {
				try {
					File file = dmsService.getDocumentFile(document);
					if (file != null) {
						if (message.isPriorMessage()) {
							appAkkaRunner.sendPriorDocuments(file, document.getName(), new DirectUploadInputWay(buyer.getId(), buyer.getName()));
						} else {
							appAkkaRunner.sendDocuments(file, document.getName(), new DirectUploadInputWay(buyer.getId(), buyer.getName()));
						}
						dmsService.deleteDMSItem(document);
					}
				} catch (Exception e) {
					Logger.error("DMS absorption of document " + document.getIDDMS() + " for buyer " + buyer.getId() + " failed", e);
				}
			});
		}
	}
}
