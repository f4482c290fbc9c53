/*
 * Stand-in for an outside DMS server (document management system): it keeps the DMS in a local
 * folder, the setting dms.folder (default target/dms), as JSON files: types.json (types with their
 * metadata), items.json (folders, and documents with their metadata; a document's file is in
 * documents/), users.json, workflows.json (the steps of each type's workflow, each step given to a
 * user) and tasks.json (the tasks of the documents' workflows). A missing folder is made from the
 * seed of stubs/data/dms. The DMS configuration itself is stored through DMSConfigDAO.
 */
package stubs.dms;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.DMSItem;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadata;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataBind;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataValue;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.TaskStatus;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.dms.IDMSService;
import com.drarotro.easycapture.core.workflow.output.invoice.InvoiceDMSOutput;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.typesafe.config.Config;

import play.libs.Json;

@Singleton
public class FolderDMSService implements IDMSService {

	private static final String TYPES = "types.json";
	private static final String ITEMS = "items.json";
	private static final String USERS = "users.json";
	private static final String WORKFLOWS = "workflows.json";
	private static final String TASKS = "tasks.json";

	private final DMSConfigDAO dmsConfigDAO;
	private final DocumentBeanDao documentBeanDao;
	private final DocumentFileDao documentFileDao;
	private final String folder;

	@Inject
	public FolderDMSService(DMSConfigDAO dmsConfigDAO, DocumentBeanDao documentBeanDao, DocumentFileDao documentFileDao, Config config) {
		this.dmsConfigDAO = dmsConfigDAO;
		this.documentBeanDao = documentBeanDao;
		this.documentFileDao = documentFileDao;
		this.folder = config.getString("dms.folder");
	}

	@Override
	public DMSConfig getDBDMSConfig() {
		return dmsConfigDAO.getDMSConfig();
	}

	@Override
	public void initDMSConfig(DMSConfig pDMSConfig) {
		// The calls read the stored configuration (getDBDMSConfig).
	}

	@Override
	public void saveDMSConfig(DMSConfig pDMSConfig, boolean reload) {
		dmsConfigDAO.save(pDMSConfig);
		if (reload) {
			initDMSConfig(pDMSConfig);
		}
	}

	/** The DMS answers when a configuration is stored and the DMS folder can be used. */
	@Override
	public boolean checkConnexion() {
		if (getDBDMSConfig() == null) {
			return false;
		}
		try {
			File root = root();
			return root.isDirectory() && root.canWrite();
		} catch (UncheckedIOException e) {
			return false;
		}
	}

	@Override
	public synchronized List<DMSType> getDMSTypes() {
		List<DMSType> types = new ArrayList<>();
		read(TYPES).forEach(t -> types.add(Json.fromJson(t, DMSType.class)));
		return types;
	}

	@Override
	public synchronized DMSType getDMSType(String idType) {
		JsonNode type = find(read(TYPES), "idType", idType);
		return type == null ? null : Json.fromJson(type, DMSType.class);
	}

	@Override
	public synchronized String createType(String nameType) {
		if (nameType == null || nameType.trim().isEmpty()) {
			return null;
		}
		ArrayNode types = read(TYPES);
		String id = newId();
		types.addObject().put("idType", id).put("nameType", nameType).putArray("metadatas");
		write(TYPES, types);
		return id;
	}

	/**
	 * Adds to the DMS type the metadata of the fixed capture fields and of the extractors (those
	 * it lacks), and binds each to its capture field in dmsTypeBind.
	 */
	@Override
	public synchronized void pushMetadata(List<DocIndexExtractor> docIndexExtractors, DMSTypeBind dmsTypeBind, ThirdPartType thirdPartType) throws IOException {
		ArrayNode types = read(TYPES);
		JsonNode node = find(types, "idType", dmsTypeBind.getIdType());
		if (node == null) {
			throw new IOException("Unknown DMS type: " + dmsTypeBind.getIdType());
		}
		List<DMSMetadata> pushed = new ArrayList<>();
		pushed.add(new DMSMetadata(InvoiceDMSOutput.DMS_BUYER_INDEX, "Buyer", DocIndexType.VARCHAR));
		pushed.add(new DMSMetadata(InvoiceDMSOutput.DMS_THIRDPART_INDEX, thirdPartType != null ? thirdPartType.getName() : "Third part", DocIndexType.VARCHAR));
		pushed.add(new DMSMetadata(InvoiceDMSOutput.DMS_DOCUMENT_NUMBER, "Document number", DocIndexType.VARCHAR));
		pushed.add(new DMSMetadata(InvoiceDMSOutput.DMS_HANDLING_DATE, "Handling date", DocIndexType.DATE));
		for (DocIndexExtractor extractor : docIndexExtractors) {
			DocIndexType type = extractor instanceof DocIndexExtractorImpl ? ((DocIndexExtractorImpl) extractor).getDocIndexType() : null;
			pushed.add(new DMSMetadata(extractor.getId(), extractor.getName(), type != null ? type : DocIndexType.VARCHAR));
		}
		ArrayNode metadatas = (ArrayNode) node.get("metadatas");
		for (DMSMetadata metadata : pushed) {
			if (find(metadatas, "id", metadata.getId()) == null) {
				metadatas.add(Json.toJson(metadata));
			}
			DMSMetadataBind bind = new DMSMetadataBind();
			bind.setIdDMSMetadata(metadata.getId());
			bind.setNameDMSMetadata(metadata.getName());
			bind.setIdCaptureField(metadata.getId());
			bind.setDocIndexType(metadata.getDocIndexType());
			dmsTypeBind.getMetadatas().add(bind);
		}
		write(TYPES, types);
	}

	@Override
	public synchronized List<OBUser> getDMSUsers() {
		List<OBUser> users = new ArrayList<>();
		for (JsonNode node : read(USERS)) {
			DMSUser user = new DMSUser();
			user.setLogin(node.path("login").asText());
			user.setName(node.path("name").asText());
			users.add(user);
		}
		return users;
	}

	/** The folders and documents in the folder; an unknown folder is empty. */
	@Override
	public synchronized List<DMSItem> getContentOfDMSFolder(DMSFolder pFolder) {
		String parent = pFolder == null ? null : pFolder.getIDDMS();
		List<DMSItem> content = new ArrayList<>();
		for (JsonNode node : read(ITEMS)) {
			if (Objects.equals(node.path("parent").asText(null), parent)) {
				content.add(toItem(node));
			}
		}
		return content;
	}

	/** A parent without id is the root; an unknown parent or an empty name gives null. */
	@Override
	public synchronized DMSItem createFolder(DMSFolder parent, String name, OBUser user) {
		ArrayNode items = read(ITEMS);
		String idParent = parent.getIDDMS();
		if (name == null || name.trim().isEmpty() || (idParent != null && !"DMSFolder".equals(typeOf(find(items, "IDDMS", idParent))))) {
			return null;
		}
		ObjectNode node = items.addObject().put("IDDMS", newId()).put("name", name).put("type", "DMSFolder").put("parent", idParent);
		write(ITEMS, items);
		return toItem(node);
	}

	@Override
	public synchronized DMSItem renameDMSItem(DMSItem item, String name, OBUser user) {
		ArrayNode items = read(ITEMS);
		ObjectNode node = (ObjectNode) find(items, "IDDMS", item.getIDDMS());
		if (node == null || name == null || name.trim().isEmpty()) {
			return null;
		}
		node.put("name", name);
		write(ITEMS, items);
		return toItem(node);
	}

	/** Sends the stored file of the bean idDocument, and keeps the bean's DMS output; a failed send leaves the bean as it was. */
	@Override
	public void sendManually(String idDMSType, String idDocument, List<DMSMetadataValue> values, OBUser user) throws IOException {
		DocumentBean bean = documentBeanDao.getByIdWithoutRPages(idDocument);
		if (bean == null) {
			throw new IOException("Unknown document: " + idDocument);
		}
		Map<String, String> metadatas = new java.util.LinkedHashMap<>();
		values.forEach(v -> metadatas.put(v.getIdDMSMetadata(), v.getValue()));
		File file = documentFileDao.getTempFileById(bean.getFileId());
		boolean sent;
		try {
			sent = sendFileToDMS(file, bean, idDMSType, metadatas);
		} finally {
			if (file != null) {
				file.delete();
			}
		}
		if (!sent) {
			throw new IOException("Can't send the document " + idDocument + " to the DMS");
		}
		documentBeanDao.save(bean);
	}

	@Override
	public synchronized JsonNode getWorkflows() {
		return read(WORKFLOWS);
	}

	@Override
	public synchronized List<DMSTask> getTasks(DMSUser user, TaskStatus status) {
		List<DMSTask> tasks = new ArrayList<>();
		for (JsonNode node : read(TASKS)) {
			if (node.get("login").asText().equals(user.getLogin()) && (status == null || status.name().equals(node.get("status").asText()))) {
				DMSTask task = new DMSTask();
				task.setIdTask(node.get("idTask").asText());
				task.setIdDMSDocument(node.get("idDMSDocument").asText());
				tasks.add(task);
			}
		}
		return tasks;
	}

	/**
	 * The status of the document's latest task of the workflow step or workflow idWorkflowTask:
	 * Waiting when the workflow has not reached it, NotProcessed when the document is not in the DMS.
	 */
	@Override
	public synchronized TaskStatus checkIfDocumentHasValidateTaskOrWorkflow(String idDMSDocument, String idWorkflowTask) {
		if (idDMSDocument == null || find(read(ITEMS), "IDDMS", idDMSDocument) == null) {
			return TaskStatus.NotProcessed;
		}
		TaskStatus status = TaskStatus.Waiting;
		for (JsonNode task : read(TASKS)) {
			if (task.get("idDMSDocument").asText().equals(idDMSDocument)
					&& (task.get("idStep").asText().equals(idWorkflowTask) || task.get("idWorkflow").asText().equals(idWorkflowTask))) {
				status = TaskStatus.valueOf(task.get("status").asText());
			}
		}
		return status;
	}

	/**
	 * Stores the file as a document of the type with the metadata (in place of the bean's DMS
	 * document when it has one) and starts the type's workflow; the bean's DMS output tells the
	 * result.
	 */
	@Override
	public synchronized boolean sendFileToDMS(File file, DocumentBean bean, String idDMSType, Map<String, String> metadatas) {
		ArrayNode items = read(ITEMS);
		if (file == null || !file.isFile() || find(read(TYPES), "idType", idDMSType) == null) {
			bean.setOutput(new DocumentOutputDMS(DocumentOutput.STATE.FAILED, null, null));
			return false;
		}
		ObjectNode node = (ObjectNode) find(items, "IDDMS", bean.getIDDMS());
		if (node == null) {
			node = items.addObject().put("IDDMS", newId()).put("type", "DMSDocument").putNull("parent");
		}
		String id = node.get("IDDMS").asText();
		node.put("name", bean.getFilename() != null ? bean.getFilename() : file.getName()).put("idType", idDMSType).put("idBean", bean.getId());
		node.set("metadatas", Json.toJson(metadatas));
		try {
			FileUtils.copyFile(file, content(id));
		} catch (IOException e) {
			bean.setOutput(new DocumentOutputDMS(DocumentOutput.STATE.FAILED, null, null));
			return false;
		}
		write(ITEMS, items);
		String idTask = null;
		for (JsonNode workflow : read(WORKFLOWS)) {
			if (workflow.get("idType").asText().equals(idDMSType) && idTask == null) {
				idTask = startStep(id, workflow, 0);
			}
		}
		bean.setOutput(new DocumentOutputDMS(DocumentOutput.STATE.SENT, id, idTask));
		return true;
	}

	/** Validates the user's open task of the bean's document and starts the workflow's next step. */
	@Override
	public synchronized boolean validateTaskForDocument(DocumentBean bean, String idTask, DMSUser user) {
		ArrayNode tasks = read(TASKS);
		ObjectNode task = (ObjectNode) find(tasks, "idTask", idTask);
		if (task == null || !task.get("idDMSDocument").asText().equals(bean.getIDDMS()) || !task.get("login").asText().equals(user.getLogin())
				|| !TaskStatus.NotProcessed.name().equals(task.get("status").asText())) {
			return false;
		}
		task.put("status", TaskStatus.Validated.name());
		write(TASKS, tasks);
		JsonNode workflow = find(read(WORKFLOWS), "id", task.get("idWorkflow").asText());
		JsonNode steps = workflow.get("steps");
		for (int i = 0; i < steps.size() - 1; i++) {
			if (steps.get(i).get("id").asText().equals(task.get("idStep").asText())) {
				startStep(bean.getIDDMS(), workflow, i + 1);
			}
		}
		return true;
	}

	/** The page (from 0) of the bean's DMS document rendered as PNG, or null. */
	@Override
	public synchronized DocumentFile getPageImg(DocumentBean bean, String page) {
		JsonNode node = find(read(ITEMS), "IDDMS", bean.getIDDMS());
		if (node == null) {
			return null;
		}
		try (PDDocument pdf = PDDocument.load(content(bean.getIDDMS()))) {
			int index = Integer.parseInt(page);
			if (index < 0 || index >= pdf.getNumberOfPages()) {
				return null;
			}
			BufferedImage image = new PDFRenderer(pdf).renderImageWithDPI(index, 100);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return new DocumentFile(bean.getIDDMS() + "_" + page, node.get("name").asText() + "_" + page + ".png", "image/png", png.toByteArray());
		} catch (IOException | NumberFormatException e) {
			return null;
		}
	}

	/** A bean that was never sent to the DMS has nothing to delete there. */
	@Override
	public void deleteDocument(DocumentBean bean) {
		if (bean.getIDDMS() == null) {
			return;
		}
		deleteDMSItem(new DMSDocument(bean.getIDDMS()));
	}

	@Override
	public synchronized File getDocumentFile(DMSDocument document) throws IOException {
		JsonNode node = find(read(ITEMS), "IDDMS", document.getIDDMS());
		if (node == null || !"DMSDocument".equals(typeOf(node))) {
			return null;
		}
		File file = new File(Files.createTempDirectory("dms").toFile(), new File(node.get("name").asText()).getName());
		FileUtils.copyFile(content(document.getIDDMS()), file);
		return file;
	}

	/** Deletes the item, with its file and tasks, or the folder with its content. */
	@Override
	public synchronized void deleteDMSItem(DMSItem item) {
		ArrayNode items = read(ITEMS);
		ArrayNode tasks = read(TASKS);
		List<String> ids = new ArrayList<>();
		ids.add(item.getIDDMS());
		for (int i = 0; i < ids.size(); i++) {
			for (JsonNode node : items) {
				if (ids.get(i).equals(node.path("parent").asText(null))) {
					ids.add(node.get("IDDMS").asText());
				}
			}
		}
		for (Iterator<JsonNode> it = items.elements(); it.hasNext();) {
			if (ids.contains(it.next().get("IDDMS").asText())) {
				it.remove();
			}
		}
		for (Iterator<JsonNode> it = tasks.elements(); it.hasNext();) {
			if (ids.contains(it.next().get("idDMSDocument").asText())) {
				it.remove();
			}
		}
		ids.forEach(id -> content(id).delete());
		write(ITEMS, items);
		write(TASKS, tasks);
	}

	/** Gives the document the task of the workflow's step to its user; returns the task id. */
	private String startStep(String idDocument, JsonNode workflow, int step) {
		ArrayNode tasks = read(TASKS);
		JsonNode stepNode = workflow.get("steps").get(step);
		String idTask = newId();
		tasks.addObject().put("idTask", idTask).put("idDMSDocument", idDocument).put("idWorkflow", workflow.get("id").asText())
				.put("idStep", stepNode.get("id").asText()).put("login", stepNode.get("login").asText()).put("status", TaskStatus.NotProcessed.name());
		write(TASKS, tasks);
		return idTask;
	}

	private static DMSItem toItem(JsonNode node) {
		DMSItem item = "DMSFolder".equals(typeOf(node)) ? new DMSFolder() : new DMSDocument();
		item.setIDDMS(node.get("IDDMS").asText());
		item.setName(node.get("name").asText());
		return item;
	}

	private static String typeOf(JsonNode node) {
		return node == null ? null : node.path("type").asText();
	}

	private static JsonNode find(JsonNode array, String field, String value) {
		for (JsonNode node : array) {
			if (value != null && value.equals(node.path(field).asText(null))) {
				return node;
			}
		}
		return null;
	}

	private static String newId() {
		return UUID.randomUUID().toString();
	}

	/** The DMS folder, made from the seed of stubs/data/dms when missing. */
	private File root() {
		File root = new File(folder);
		if (!root.exists()) {
			try {
				File seed = new File("stubs/data/dms");
				if (seed.isDirectory()) {
					FileUtils.copyDirectory(seed, root);
				}
				Files.createDirectories(new File(root, "documents").toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return root;
	}

	private File content(String id) {
		return new File(new File(root(), "documents"), id);
	}

	private ArrayNode read(String name) {
		File file = new File(root(), name);
		try {
			return file.exists() ? (ArrayNode) Json.parse(new String(Files.readAllBytes(file.toPath()), "UTF-8")) : Json.newArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void write(String name, ArrayNode content) {
		try {
			Files.write(new File(root(), name).toPath(), Json.prettyPrint(content).getBytes("UTF-8"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
