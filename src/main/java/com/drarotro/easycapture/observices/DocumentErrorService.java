/*
 * Keeps capture failures in a tree of the form root/buyerId/filename and serves them. It lists
 * them with their buyer names, reads one for download, moves some back into capture through the
 * Akka runner, or deletes them. Each operation that takes a DocumentInformation finds its file
 * through resolve, which accepts only regular files inside the root. A file's id is its path
 * relative to the root, always written with '/' separators.
 */
package com.drarotro.easycapture.observices;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import com.drarotro.common.utils.Configuration;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.input.DirectUploadInputWay;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentInformation;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.google.inject.Inject;
import com.google.inject.Provider;

import play.Logger;
import src.console.AkkaRunner.AppAkkaRunner;

/**
 * The files whose capture failed, kept in the error folder ("app.folder.error"), one sub-folder
 * per buyer id; a file is known by its path in that folder ("buyerId/filename").
 */
public class DocumentErrorService {

	/**
	 * Made absolute and normalized once, so the startsWith test in resolve compares paths of the
	 * same form. The default "errors" is taken relative to the working directory.
	 */
	private final Path folder;
	private final BuyerDAO buyerDAO;
	/**
	 * Only fetched, through get(), when files are sent back to capture.
	 */
	private final Provider<AppAkkaRunner> appAkkaRunner;

	@Inject
	public DocumentErrorService(Configuration conf, BuyerDAO buyerDAO, Provider<AppAkkaRunner> appAkkaRunner) {
		this.folder = Paths.get(conf.getString("app.folder.error", "errors")).toAbsolutePath().normalize();
		this.buyerDAO = buyerDAO;
		this.appAkkaRunner = appAkkaRunner;
	}

	/** Moves the file into the error folder of the buyer of the input way, under the given name. */
	public void addErrorDocument(File file, String name, DirectUploadInputWay inputWay) throws IOException {
		Path buyerFolder = Files.createDirectories(folder.resolve(inputWay.getBuyerId()));
		// getName() keeps only the last path element, so a name like "a/b.pdf" is stored as
		// "b.pdf" directly in the buyer folder. An earlier failure with the same name is
		// overwritten.
		Files.move(file.toPath(), buyerFolder.resolve(new File(name).getName()), StandardCopyOption.REPLACE_EXISTING);
	}

	public List<DocumentInformation> getDocumentInError() {
		List<DocumentInformation> documents = new ArrayList<>();
		if (!Files.isDirectory(folder)) {
			return documents;
		}
		// Depth 2 with a name count of root+2 keeps only files exactly one folder deep. For
		// example, with root /data/errors (3 names), /data/errors/b1/x.pdf (5 names) is listed,
		// while files directly in the root or deeper down are skipped.
		try (Stream<Path> files = Files.walk(folder, 2)) {
			files.filter(p -> Files.isRegularFile(p) && p.getNameCount() == folder.getNameCount() + 2).forEach(p -> {
				DocumentInformation info = new DocumentInformation();
				info.setID(folder.relativize(p).toString().replace(File.separatorChar, '/'));
				info.setFilename(p.getFileName().toString());
				info.setBuyerID(p.getParent().getFileName().toString());
				Buyer buyer = buyerDAO.getByID(info.getBuyerID());
				// A buyer folder with no matching buyer is still listed, with a null buyer name.
				info.setBuyerName(buyer == null ? null : buyer.getName());
				info.setCreation(new Date(p.toFile().lastModified()));
				documents.add(info);
			});
		} catch (IOException e) {
			Logger.error("Can't list the error folder " + folder, e);
		}
		return documents;
	}

	public DocumentFile downloadErrorDocuments(DocumentInformation document) {
		Path file = resolve(document);
		if (file == null) {
			return null;
		}
		try {
			// Guessed from the file extension only; when the extension is unknown, the type falls
			// back to application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
			return new DocumentFile(document.getID(), file.getFileName().toString(), type == null ? "application/octet-stream" : type,
					Files.readAllBytes(file));
		} catch (IOException e) {
			Logger.error("Can't read the error document " + file, e);
			return null;
		}
	}

	/** Sends the files back through the capture; one that fails again comes back to the error folder. */
	public void reinterpretErrorDocument(List<DocumentInformation> documents) {
		for (DocumentInformation document : documents) {
			Path file = resolve(document);
			if (file == null) {
				continue;
			}
			try {
				// The buyer comes from the file's parent folder, not from the buyerID field the
				// caller sent.
				String buyerId = file.getParent().getFileName().toString();
				Buyer buyer = buyerDAO.getByID(buyerId);
				// The file leaves the error folder before it is resubmitted, moving into a fresh
				// temporary directory with the prefix "error_".
				Path moved = Files.move(file, Files.createTempDirectory("error_").resolve(file.getFileName()));
				appAkkaRunner.get().sendPriorDocuments(moved.toFile(), moved.getFileName().toString(),
						new DirectUploadInputWay(buyerId, buyer == null ? null : buyer.getName()));
			} catch (IOException e) {
				Logger.error("Can't send again the error document " + file, e);
			}
		}
	}

	/** Deletes the files; true when all of them are deleted. */
	public boolean deleteErrorDocuments(List<DocumentInformation> documents) {
		boolean deleted = true;
		for (DocumentInformation document : documents) {
			Path file = resolve(document);
			// Once any deletion fails, &= keeps the result false, but the loop still goes on
			// deleting the rest. An id that does not resolve also counts as a failure.
			deleted &= file != null && file.toFile().delete();
		}
		return deleted;
	}

	/** The file of the error folder with the document's id, or null. */
	private Path resolve(DocumentInformation document) {
		if (document.getID() == null) {
			return null;
		}
		// After normalizing, startsWith rejects ids that climb out of the root. For example,
		// "b1/../../x" normalizes to a path above the folder, and the method returns null.
		// Directories are refused too.
		Path file = folder.resolve(document.getID()).normalize();
		return file.startsWith(folder) && Files.isRegularFile(file) ? file : null;
	}
}
