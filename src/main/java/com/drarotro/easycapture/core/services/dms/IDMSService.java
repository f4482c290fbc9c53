package com.drarotro.easycapture.core.services.dms;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.DMSItem;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataValue;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.TaskStatus;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Access to the DMS (document management system), an outside server.
 */
public interface IDMSService {

	/** @return the DMS configuration stored in the database, or null */
	DMSConfig getDBDMSConfig();

	/** Sets the configuration that the following DMS calls use. */
	void initDMSConfig(DMSConfig dmsConfig);

	/**
	 * Stores the DMS configuration.
	 * @param reload true to also use it for the following DMS calls (as initDMSConfig does)
	 */
	void saveDMSConfig(DMSConfig dmsConfig, boolean reload);

	/** @return true when the DMS answers */
	boolean checkConnexion();

	List<DMSType> getDMSTypes();

	/** @return the DMS type with its metadata, or null when the DMS does not know it */
	DMSType getDMSType(String idType);

	/** @return the id of the new DMS type, or null when it could not be created */
	String createType(String nameType);

	/** Creates the metadata of the given extractors in the DMS type of dmsTypeBind. */
	void pushMetadata(List<DocIndexExtractor> docIndexExtractors, DMSTypeBind dmsTypeBind, ThirdPartType thirdPartType) throws IOException;

	List<OBUser> getDMSUsers();

	/** @param folder the folder, null for the root */
	List<DMSItem> getContentOfDMSFolder(DMSFolder folder);

	/** @return the new folder, or null */
	DMSItem createFolder(DMSFolder parent, String name, OBUser user);

	/** @return the renamed item, or null */
	DMSItem renameDMSItem(DMSItem item, String name, OBUser user);

	/** Sends a stored document to the DMS as a document of the given DMS type, with the given metadata values. */
	void sendManually(String idDMSType, String idDocument, List<DMSMetadataValue> values, OBUser user) throws IOException;

	/** @return the workflows of the DMS */
	JsonNode getWorkflows();

	List<DMSTask> getTasks(DMSUser user, TaskStatus status);

	TaskStatus checkIfDocumentHasValidateTaskOrWorkflow(String idDMSDocument, String idWorkflowTask);

	/**
	 * Sends the file of a bean to the DMS as a document of the given DMS type.
	 * @param metadatas values by DMS metadata id
	 * @return true when sent
	 */
	boolean sendFileToDMS(File file, DocumentBean bean, String idDMSType, Map<String, String> metadatas);

	/** @return true when the DMS validated the task */
	boolean validateTaskForDocument(DocumentBean bean, String idTask, DMSUser user);

	/** @return the image of a page of the bean's DMS document */
	DocumentFile getPageImg(DocumentBean bean, String page);

	/** Deletes the bean's document from the DMS. */
	void deleteDocument(DocumentBean bean);

	/** @return a copy of the DMS document's file, in a temporary folder under the document's name, or null */
	File getDocumentFile(DMSDocument document) throws IOException;

	/** Deletes the item from the DMS (a folder with its content). */
	void deleteDMSItem(DMSItem item);
}
