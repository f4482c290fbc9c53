package com.drarotro.easycapture.core.dao.bean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bson.Document;
import org.bson.types.ObjectId;

import com.drarotro.common.utils.OBFileUtil;
import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.google.inject.Singleton;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.GridFSDownloadStream;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;
import com.mongodb.client.model.Filters;

/**
 * The source files (PDF) of the documents, in the GridFS bucket "documentFiles"; the content type
 * is kept in the metadata.
 */
@Singleton
public class DocumentFileDao {

	private static GridFSBucket bucket() {
		return GridFSBuckets.create(AMongoDAO.database(), "documentFiles");
	}

	/** Stores the content under the file name of the info; returns the new file id. */
	public String save(DocumentFileInfo info, InputStream content) {
		GridFSUploadOptions options = new GridFSUploadOptions()
				.metadata(new Document("contentType", info.getContentType()));
		return bucket().uploadFromStream(info.getFilename(), content, options).toHexString();
	}

	/** The stored file with its content, or null when there is none with this id. */
	public DocumentFile getById(String id) {
		GridFSBucket bucket = bucket();
		GridFSFile file = find(bucket, id);
		return file == null ? null : read(bucket, file);
	}

	/** The stored file copied into a new temporary file, or null when there is none with this id. */
	public File getTempFileById(String id) throws IOException {
		GridFSBucket bucket = bucket();
		GridFSFile file = find(bucket, id);
		if (file == null) {
			return null;
		}
		File temp = OBFileUtil.createFileInTempFolder(id, ".pdf");
		try (GridFSDownloadStream in = bucket.openDownloadStream(file.getObjectId())) {
			Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return temp;
	}

	/** Gives the stored file a new name. */
	public void rename(String id, String filename) {
		bucket().rename(new ObjectId(id), filename);
	}

	public void remove(String id) {
		remove(bucket(), id);
	}

	/** Removes the file with this id from the bucket, if there is one. */
	static void remove(GridFSBucket bucket, String id) {
		GridFSFile file = find(bucket, id);
		if (file != null) {
			bucket.delete(file.getObjectId());
		}
	}

	private static GridFSFile find(GridFSBucket bucket, String id) {
		if (id == null || !ObjectId.isValid(id)) {
			return null;
		}
		return bucket.find(Filters.eq("_id", new ObjectId(id))).first();
	}

	/** The file with its whole content read into memory. */
	static DocumentFile read(GridFSBucket bucket, GridFSFile file) {
		byte[] content;
		try (GridFSDownloadStream in = bucket.openDownloadStream(file.getObjectId())) {
			content = in.readAllBytes();
		} catch (IOException e) {
			throw new DaoDatabaseException("Can't read the stored file " + file.getObjectId(), e);
		}
		Document metadata = file.getMetadata();
		String contentType = metadata == null ? null : metadata.getString("contentType");
		return new DocumentFile(file.getObjectId().toHexString(), file.getFilename(), contentType, content);
	}
}
