/*
 * Stand-in for an outside DMS server, which keeps the DMS in a local folder.
 * So far only the DMS configuration is handled (stored through DMSConfigDAO); the DMS itself
 * (types, folders, documents, users, tasks and workflows) comes with issue #6.
 */
package stubs.dms;

import java.io.File;
import java.util.List;
import java.util.Map;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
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
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class FolderDMSService implements IDMSService {

	private final DMSConfigDAO dmsConfigDAO;

	/** The configuration that the DMS calls use, set by initDMSConfig. */
	private volatile DMSConfig dmsConfig;

	@Inject
	public FolderDMSService(DMSConfigDAO dmsConfigDAO) {
		this.dmsConfigDAO = dmsConfigDAO;
	}

	@Override
	public DMSConfig getDBDMSConfig() {
		return dmsConfigDAO.getDMSConfig();
	}

	@Override
	public void initDMSConfig(DMSConfig pDMSConfig) {
		this.dmsConfig = pDMSConfig;
	}

	@Override
	public void saveDMSConfig(DMSConfig pDMSConfig, boolean reload) {
		dmsConfigDAO.save(pDMSConfig);
		if (reload) {
			initDMSConfig(pDMSConfig);
		}
	}

	@Override
	public boolean checkConnexion() {
		throw new UnsupportedOperationException("issue #6");
	}

	@Override
	public List<DMSType> getDMSTypes() {
		throw new UnsupportedOperationException("issue #6");
	}

	@Override
	public DMSType getDMSType(String idType) {
		throw new UnsupportedOperationException("issue #6");
	}

	@Override
	public String createType(String nameType) {
		throw new UnsupportedOperationException("issue #6");
	}

	@Override
	public void pushMetadata(List<DocIndexExtractor> docIndexExtractors, DMSTypeBind dmsTypeBind, ThirdPartType thirdPartType) {
		throw new UnsupportedOperationException("issue #6");
	}

	@Override
	public List<OBUser> getDMSUsers() {
		throw new UnsupportedOperationException("issue #6");
	}

	@Override
	public List<DMSItem> getContentOfDMSFolder(DMSFolder folder) {
		throw new UnsupportedOperationException("issue #6");
	}

	@Override
	public DMSItem createFolder(DMSFolder parent, String name, OBUser user) {
		throw new UnsupportedOperationException("issue #6");
	}

	@Override
	public DMSItem renameDMSItem(DMSItem item, String name, OBUser user) {
		throw new UnsupportedOperationException("issue #6");
	}

	@Override
	public void sendManually(String idDMSType, String idDocument, List<DMSMetadataValue> values, OBUser user) {
		throw new UnsupportedOperationException("issue #6");
	}

	@Override
	public JsonNode getWorkflows() {
		throw new UnsupportedOperationException("issue #6");
	}

	@Override
	public List<DMSTask> getTasks(DMSUser user, TaskStatus status) {
		throw new UnsupportedOperationException("issue #6");
	}

	@Override
	public TaskStatus checkIfDocumentHasValidateTaskOrWorkflow(String idDMSDocument, String idWorkflowTask) {
		throw new UnsupportedOperationException("issue #6");
	}

	@Override
	public boolean sendFileToDMS(File file, DocumentBean bean, String idDMSType, Map<String, String> metadatas) {
		throw new UnsupportedOperationException("issue #6");
	}

	@Override
	public boolean validateTaskForDocument(DocumentBean bean, String idTask, DMSUser user) {
		throw new UnsupportedOperationException("issue #6");
	}

	@Override
	public DocumentFile getPageImg(DocumentBean bean, String page) {
		throw new UnsupportedOperationException("issue #6");
	}

	/** A bean that was never sent to the DMS has nothing to delete there. */
	@Override
	public void deleteDocument(DocumentBean bean) {
		if (bean.getIDDMS() == null) {
			return;
		}
		throw new UnsupportedOperationException("issue #6");
	}
}
