/*
 * Holds a document bean together with its third part, buyer, template and account entry, for use
 * as a single object. The constructor reads the size, indexes, page rectangles, send flag and DMS
 * id from the bean once, and the getters return only those captured values.
 */
package models.invoice;

import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.template.Template;

import java.util.Map;

public class PlayInvoiceDoc {
	private final ThirdPart thirdPart;
	private final Buyer buyer;
	private final Template template;
	private final Rectangle documentSize;
	private final FlatDocumentIndexes flatDocumentIndexes;
	private final Map<Integer,Rectangle> documentPagesRectangles;
	private final boolean isSendSuccess;
	/**
	 * The empty string stays as the value when the bean has no DMS output.
	 */
	private String idDMS="";
	private AccountEntry accountEntry;
	private final DocumentBean bean;

	public PlayInvoiceDoc(DocumentBean bean, ThirdPart thirdPart, Buyer buyer, Template template, AccountEntry pAccountEntry) {
		this.bean = bean;
		this.thirdPart = thirdPart;
		this.buyer = buyer;
		this.template = template;
		// The bean must already have an RDocument, otherwise this dereference fails during
		// construction.
		this.documentSize = bean.getRdocument().getRectangle(); 
		this.flatDocumentIndexes = bean.getFlatDocumentIndexes();
		this.documentPagesRectangles = bean.getDocumentPagesRectangles();
		// The boolean is copied at construction, so later changes to the bean's sent flag do not
		// show up in isSendSuccess().
		isSendSuccess = bean.isSentSuccess();

		this.accountEntry = pAccountEntry;

		DocumentOutputDMS dmsOutput = bean.getDMSOutput();
		
		if( dmsOutput != null ) this.idDMS = dmsOutput.getIdDMSDocument();
	}

	public ThirdPart getThirdPart() {
		return thirdPart;
	}

	public Buyer getBuyer() {
		return buyer;
	}

	public Template getTemplate() {
		return template;
	}

	public FlatDocumentIndexes getFlatDocumentIndexes() {
		return flatDocumentIndexes;
	}

	public Rectangle getDocumentSize() {
		return documentSize;
	}

	public Map<Integer, Rectangle> getDocumentPagesRectangles() {
		return documentPagesRectangles;
	}

	public boolean isSendSuccess() {
		return isSendSuccess;
	}

	public String getIdDMS() {
		return idDMS;
	}

	public AccountEntry getAccountEntry() {
		return accountEntry;
	}
	
	/**
	 * This returns the bean itself, whose current state can differ from the values captured by the
	 * constructor.
	 */
	public DocumentBean getBean() {
		return bean;
	}
}
