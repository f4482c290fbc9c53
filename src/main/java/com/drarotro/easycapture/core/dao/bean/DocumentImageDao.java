package com.drarotro.easycapture.core.dao.bean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;

import com.drarotro.easycapture.core.dao.AMongoDAO;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.google.inject.Singleton;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;
import com.mongodb.client.model.Filters;

/**
 * The page preview images (PNG) of the source files, in the GridFS bucket "documentImages"; the
 * metadata holds the source file id, the page index (0-based) and the content type.
 */
@Singleton
public class DocumentImageDao {

	private static GridFSBucket bucket() {
		return GridFSBuckets.create(AMongoDAO.database(), "documentImages");
	}

	/** Stores the image of the page pageIndex (0-based) of the source file fileId. */
	public void save(DocumentFileInfo info, InputStream content, String fileId, int pageIndex) {
		GridFSUploadOptions options = new GridFSUploadOptions().metadata(new Document("fileId", fileId)
				.append("page", pageIndex).append("contentType", info.getContentType()));
		bucket().uploadFromStream(info.getFilename(), content, options);
	}

	/** The image of the page pageIndex (0-based) of the source file fileId, or null. */
	public DocumentFile getById(String fileId, int pageIndex) {
		GridFSBucket bucket = bucket();
		GridFSFile file = bucket.find(Filters.and(Filters.eq("metadata.fileId", fileId),
				Filters.eq("metadata.page", pageIndex))).first();
		return file == null ? null : DocumentFileDao.read(bucket, file);
	}

	/** Removes one image by its own id. */
	public void remove(String id) {
		DocumentFileDao.remove(bucket(), id);
	}

	/** Removes every image of the source file fileId. */
	public void removeByFileID(String fileId) {
		GridFSBucket bucket = bucket();
		List<ObjectId> ids = new ArrayList<>();
		for (GridFSFile file : bucket.find(Filters.eq("metadata.fileId", fileId))) {
			ids.add(file.getObjectId());
		}
		ids.forEach(bucket::delete);
	}
}
