package com.drarotro.easycapture.core.model.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputFolder;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetectedThirdPart;
import com.drarotro.easycapture.core.model.part.SharedThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.drarotro.easycapture.core.template.Template;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A captured document: its source file, its OCR, what the interpretation found (buyer, third
 * part, template, indexes), its state in the workflow, its lock and its outputs.
 */
public class DocumentBean {

	private String id;
	private String filename;
	private String fileId;
	private int nbPage;
	private int pageOffset;
	private long documentNumber;
	private Date creation;
	private Date lastStageDone;
	private DocumentState state;
	private String documentType;
	private String templateID;
	private String suggestedIndexTemplate;
	private int hashTemplate;
	private boolean locked;
	private boolean saved;
	private boolean duplicated;
	private String userEditingID;
	private String userEditingName;
	private String userEditingIDUser;
	private Buyer buyer;
	private ThirdPart thirdPart;
	private DetectedThirdPart detectedThirdPart;
	private SharedThirdPart sharedThirdPart;
	private FlatDocumentIndexes flatDocumentIndexes;
	private RDocument rdocument;
	private DocStatesManager docStatesManager = new DocStatesManager();
	private List<DocumentOutput> outputs = new ArrayList<>();

	public DocumentBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/** The id of the source file (DocumentFileDao). */
	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public int getNbPage() {
		return nbPage;
	}

	public void setNbPage(int nbPage) {
		this.nbPage = nbPage;
	}

	public int getPageOffset() {
		return pageOffset;
	}

	public void setPageOffset(int pageOffset) {
		this.pageOffset = pageOffset;
	}

	/** The short number of the document (DocumentBeanDao.getNextSequence()). */
	public long getDocumentNumber() {
		return documentNumber;
	}

	public void setDocumentNumber(long documentNumber) {
		this.documentNumber = documentNumber;
	}

	public Date getCreation() {
		return creation;
	}

	public void setCreation(Date creation) {
		this.creation = creation;
	}

	public Date getLastStageDone() {
		return lastStageDone;
	}

	public void setLastStageDone(Date lastStageDone) {
		this.lastStageDone = lastStageDone;
	}

	public DocumentState getState() {
		return state;
	}

	public void setState(DocumentState state) {
		this.state = state;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	/** The parent id of the document's template. */
	public String getTemplateID() {
		return templateID;
	}

	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}

	public String getSuggestedIndexTemplate() {
		return suggestedIndexTemplate;
	}

	public void setSuggestedIndexTemplate(String suggestedIndexTemplate) {
		this.suggestedIndexTemplate = suggestedIndexTemplate;
	}

	/** The hash of the template the indexes were found with. */
	public int getHashTemplate() {
		return hashTemplate;
	}

	public void setHashTemplate(int hashTemplate) {
		this.hashTemplate = hashTemplate;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public boolean isDuplicated() {
		return duplicated;
	}

	public void setDuplicated(boolean duplicated) {
		this.duplicated = duplicated;
	}

	/** The client (console) id of the lock holder. */
	public String getUserEditingID() {
		return userEditingID;
	}

	public void setUserEditingID(String userEditingID) {
		this.userEditingID = userEditingID;
	}

	/** The login of the lock holder. */
	public String getUserEditingName() {
		return userEditingName;
	}

	public void setUserEditingName(String userEditingName) {
		this.userEditingName = userEditingName;
	}

	/** The user id of the lock holder. */
	public String getUserEditingIDUser() {
		return userEditingIDUser;
	}

	public void setUserEditingIDUser(String userEditingIDUser) {
		this.userEditingIDUser = userEditingIDUser;
	}

	public Buyer getBuyer() {
		return buyer;
	}

	public void setBuyer(Buyer buyer) {
		this.buyer = buyer;
	}

	public ThirdPart getThirdPart() {
		return thirdPart;
	}

	public void setThirdPart(ThirdPart thirdPart) {
		this.thirdPart = thirdPart;
	}

	public DetectedThirdPart getDetectedThirdPart() {
		return detectedThirdPart;
	}

	public void setDetectedThirdPart(DetectedThirdPart detectedThirdPart) {
		this.detectedThirdPart = detectedThirdPart;
	}

	public SharedThirdPart getSharedThirdPart() {
		return sharedThirdPart;
	}

	public void setSharedThirdPart(SharedThirdPart sharedThirdPart) {
		this.sharedThirdPart = sharedThirdPart;
	}

	public FlatDocumentIndexes getFlatDocumentIndexes() {
		return flatDocumentIndexes;
	}

	public void setFlatDocumentIndexes(FlatDocumentIndexes flatDocumentIndexes) {
		this.flatDocumentIndexes = flatDocumentIndexes;
	}

	public RDocument getRdocument() {
		return rdocument;
	}

	public void setRdocument(RDocument rdocument) {
		this.rdocument = rdocument;
	}

	public DocStatesManager getDocStatesManager() {
		return docStatesManager;
	}

	public void setDocStatesManager(DocStatesManager docStatesManager) {
		this.docStatesManager = docStatesManager;
	}

	/** The outputs the document was sent to or waits for, at most one of each kind. */
	public List<DocumentOutput> getOutputs() {
		return outputs;
	}

	public void setOutputs(List<DocumentOutput> outputs) {
		this.outputs = outputs;
	}

	/** Sets the output, replacing the one of the same kind. */
	public void setOutput(DocumentOutput output) {
		outputs.removeIf(o -> o.getClass() == output.getClass());
		outputs.add(output);
	}

	/** The output of the given kind, or null. */
	public DocumentOutput getOutput(DocumentOutput.OUTPUT_TYPE type) {
		Class<? extends DocumentOutput> kind = type == DocumentOutput.OUTPUT_TYPE.FOLDER
				? DocumentOutputFolder.class : DocumentOutputDMS.class;
		for (DocumentOutput output : outputs) {
			if (kind.isInstance(output)) {
				return output;
			}
		}
		return null;
	}

	@JsonIgnore
	public DocumentOutputDMS getDMSOutput() {
		return (DocumentOutputDMS) getOutput(DocumentOutput.OUTPUT_TYPE.DMS);
	}

	/** The id of the document in the DMS, or null. */
	@JsonIgnore
	public String getIDDMS() {
		DocumentOutputDMS dms = getDMSOutput();
		return dms == null ? null : dms.getIdDMSDocument();
	}

	/** The DMS task the document waits for, or null. */
	@JsonIgnore
	public String getExternalTask() {
		DocumentOutputDMS dms = getDMSOutput();
		return dms == null ? null : dms.getIdTask();
	}

	public void resetExternalTask() {
		DocumentOutputDMS dms = getDMSOutput();
		if (dms != null) {
			dms.setIdTask(null);
		}
	}

	/** True when the document has outputs and all of them are sent. */
	@JsonIgnore
	public boolean isSentSuccess() {
		return !outputs.isEmpty() && outputs.stream().allMatch(o -> o.getState() == DocumentOutput.STATE.SENT);
	}

	/** The area of each page of the OCR, by page number (from 1). */
	@JsonIgnore
	public Map<Integer, Rectangle> getDocumentPagesRectangles() {
		Map<Integer, Rectangle> rectangles = new HashMap<>();
		if (rdocument != null) {
			for (int i = 1; i <= rdocument.getNbPage(); i++) {
				RPage page = rdocument.getPage(i);
				if (page != null) {
					rectangles.put(i, page.getRectangle());
				}
			}
		}
		return rectangles;
	}

	/** What a listing shows of the document; template is the document's template or null. */
	public DocumentInformation toDocumentInformation(Template template) {
		DocumentInformation info = new DocumentInformation();
		info.setID(id);
		info.setFilename(filename);
		info.setDocumentNumber(documentNumber);
		info.setNbPage(nbPage);
		info.setCreation(creation);
		info.setState(state);
		info.setDocumentType(documentType);
		info.setTemplateID(templateID);
		if (template != null) {
			info.setTemplateName(template.getName());
		}
		if (buyer != null) {
			info.setBuyerID(buyer.getId());
			info.setBuyerName(buyer.getName());
		}
		if (thirdPart != null) {
			info.setThirdPartID(thirdPart.getId());
			info.setThirdPartName(thirdPart.getName());
		}
		info.setLocked(locked);
		info.setUserEditingName(userEditingName);
		return info;
	}
}
