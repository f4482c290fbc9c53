package src.console;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;

import com.drarotro.common.utils.OBFileUtil;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.input.DirectUploadInputWay;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.observices.DocumentErrorService;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.typesafe.config.Config;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;
import akka.dispatch.PriorityGenerator;
import akka.dispatch.UnboundedStablePriorityMailbox;
import play.Logger;

/**
 * Runs the capture of documents in the background.
 */
public final class AkkaRunner {

	private AkkaRunner() {
	}

	/** A file to capture for the buyer of the input way; a file that is not prior waits behind the others. */
	static final class Capture {
		final File file;
		final String name;
		final DirectUploadInputWay inputWay;
		final boolean prior;

		Capture(File file, String name, DirectUploadInputWay inputWay, boolean prior) {
			this.file = file;
			this.name = name;
			this.inputWay = inputWay;
			this.prior = prior;
		}
	}

	/** Documents to interpret again. */
	static final class Reinterpret {
		final Iterable<String> beanIds;

		Reinterpret(Iterable<String> beanIds) {
			this.beanIds = beanIds;
		}
	}

	/**
	 * The mailbox of the capture dispatcher: the captures that are not prior come after the other
	 * messages, each kind in the order it came.
	 */
	public static final class CaptureMailbox extends UnboundedStablePriorityMailbox {
		public CaptureMailbox(ActorSystem.Settings settings, Config config) {
			super(new PriorityGenerator() {
				@Override
				public int gen(Object message) {
					return message instanceof Capture && !((Capture) message).prior ? 1 : 0;
				}
			});
		}
	}

	/** Handles the messages one at a time, in the order of its mailbox. */
	static final class CaptureActor extends AbstractActor {
		private final AppAkkaRunner runner;

		CaptureActor(AppAkkaRunner runner) {
			this.runner = runner;
		}

		@Override
		public Receive createReceive() {
			return receiveBuilder().match(Capture.class, runner::capture).match(Reinterpret.class, runner::reinterpret).build();
		}
	}

	@Singleton
	public static class AppAkkaRunner {

		private final ActorRef actor;
		private final Provider<AppWorkflow> appWorkflow;
		private final Provider<InterpretWorkflow> interpretWorkflow;
		private final Provider<DocumentErrorService> documentErrorService;
		private final DocumentBeanDao beanDao;
		private final BuyerDAO buyerDAO;

		@Inject
		public AppAkkaRunner(ActorSystem system, Provider<AppWorkflow> appWorkflow, Provider<InterpretWorkflow> interpretWorkflow,
				Provider<DocumentErrorService> documentErrorService, DocumentBeanDao beanDao, BuyerDAO buyerDAO) {
			this.appWorkflow = appWorkflow;
			this.interpretWorkflow = interpretWorkflow;
			this.documentErrorService = documentErrorService;
			this.beanDao = beanDao;
			this.buyerDAO = buyerDAO;
			this.actor = system.actorOf(Props.create(CaptureActor.class, () -> new CaptureActor(this))
					.withDispatcher("capture-dispatcher"), "AppAkkaRunner");
		}

		/** Captures the file before the other waiting files. */
		public void sendPriorDocuments(File file, String name, DirectUploadInputWay inputWay) {
			actor.tell(new Capture(file, name, inputWay, true), ActorRef.noSender());
		}

		/** Captures the file after the prior files. */
		public void sendDocuments(File file, String name, DirectUploadInputWay inputWay) {
			actor.tell(new Capture(file, name, inputWay, false), ActorRef.noSender());
		}

		/** Interprets again the documents with these ids. */
		public void reInterpretDocumentBeans(Iterable<String> beanIds) {
			actor.tell(new Reinterpret(beanIds), ActorRef.noSender());
		}

		/**
		 * Makes the bean (file name and buyer of the input way) and runs the workflow on the file;
		 * a copy of the file goes to the error folder when the workflow fails or gives nothing.
		 */
		void capture(Capture message) {
			File copy = null;
			List<DocumentBean> result = null;
			try {
				copy = OBFileUtil.createFileInTempFolder("capture_", message.name);
				Files.copy(message.file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
				Buyer buyer = buyerDAO.getByID(message.inputWay.getBuyerId());
				DocumentBean bean = new DocumentBean();
				bean.setFilename(message.name);
				bean.setBuyer(buyer);
				result = appWorkflow.get().apply(message.file, buyer == null ? Collections.emptyList() : Collections.singletonList(buyer), bean);
			} catch (Exception e) {
				Logger.error(message.name + " - Capture failed", e);
			}
			try {
				if (result == null && copy != null) {
					documentErrorService.get().addErrorDocument(copy, message.name, message.inputWay);
				} else if (copy != null) {
					copy.delete();
				}
			} catch (Exception e) {
				Logger.error(message.name + " - Can't move the file to the error folder", e);
			}
			message.file.delete();
		}

		/** Marks the documents as in reinterpretation, then interprets them one by one. */
		void reinterpret(Reinterpret message) {
			for (String id : message.beanIds) {
				DocumentBean bean = beanDao.getById(id);
				if (bean != null) {
					bean.setState(DocumentState.REINTERPRETATION);
					beanDao.save(bean);
					try {
						interpretWorkflow.get().interpretDocument(bean);
					} catch (Exception e) {
						Logger.error("Can't reinterpret the document " + id, e);
					}
				}
			}
		}
	}
}
