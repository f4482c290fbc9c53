package src.console;

import java.io.File;

import com.drarotro.easycapture.core.input.DirectUploadInputWay;
import com.google.inject.Singleton;

/**
 * Runs the capture of documents in the background.
 */
public final class AkkaRunner {

	private AkkaRunner() {
	}

	@Singleton
	public static class AppAkkaRunner {

		/** Captures the file before the other waiting files. */
		public void sendPriorDocuments(File file, String name, DirectUploadInputWay inputWay) {
			throw new UnsupportedOperationException("issue #3");
		}

		/** Interprets again the documents with these ids. */
		public void reInterpretDocumentBeans(Iterable<String> beanIds) {
			throw new UnsupportedOperationException("issue #3");
		}
	}
}
