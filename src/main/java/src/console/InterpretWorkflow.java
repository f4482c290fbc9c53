/*
 * Interprets a document bean and runs the workflow for its document type. It sets the template and
 * document type on the bean, marks the type as done unless the bean is being reinterpreted, and
 * for a bean with a buyer refreshes that buyer and searches for the third part. The result of the
 * third-part search decides whether a duplicate check is needed, and that decision is passed to
 * the BeanWorkflow chosen for the document type.
 */
package src.console;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.business.document.utils.TemplateFinder;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.template.Template;

import play.Logger;

import src.workflow.BeanWorkflow;
import src.workflow.BeanWorkflowFactory;
import src.workflow.finder.ThirdPartFinder;

public class InterpretWorkflow {
	private final BeanWorkflowFactory beanWorkflowFactory;
	private final ThirdPartFinder thirdPartFinder;
	private final DocumentBeanDao beanDao;
	private final BuyerDAO buyerDAO;
	private final TemplateFinder templateFinder;
	private final BuyerService buyerService;

	@Inject
	public InterpretWorkflow(BeanWorkflowFactory beanWorkflowFactory
			, ThirdPartFinder thirdPartFinder
			, DocumentBeanDao beanDao
			, BuyerDAO buyerDAO
			,TemplateFinder templateFinder
			,BuyerService buyerService
	) {
		Logger.debug("-- Init interpretWorkflow !!!!");
		
		this.buyerDAO = buyerDAO;

		this.beanWorkflowFactory = beanWorkflowFactory;

		this.thirdPartFinder = thirdPartFinder;
		this.beanDao = beanDao;
		this.templateFinder = templateFinder;
		this.buyerService = buyerService;
	}

	/**
	 * Interpret the document: finds the template and the third part,
	 * then applies the workflow matching the document type.
	 */
	public void interpretDocument(DocumentBean bean) {
		interpretDocument(bean, false);
	} 

	public void interpretDocument(DocumentBean bean, boolean pForceIndexInterpretation) {
		// The page DAO is attached first, so the RDocument reaches the template and third-part
		// finders with it already set.
		beanDao.addRPageDAOToRDocument(bean);

		RDocument rDocument = bean.getRdocument();

		Template template = this.templateFinder.apply(rDocument, bean);

		if(template != null){
			
			bean.setTemplateID( template.getParentID());
			bean.setDocumentType( template.getDocumentType() );
		}else{
			// When no template is found, both fields are cleared, so values left from an earlier
			// interpretation do not remain on the bean.
			bean.setTemplateID(null);
			bean.setDocumentType( null );
		}

		// A bean in REINTERPRETATION keeps that state; any other state moves to
		// DOCUMENT_TYPE_DONE.
		if( bean.getState() != DocumentState.REINTERPRETATION ) {
			bean.setState(DocumentState.DOCUMENT_TYPE_DONE); 
		}
		// This stays true when the bean has no buyer.
		boolean needCheckDuplicate = true;
		
		Buyer buyer = bean.getBuyer();

		if (buyer != null) {
			// Refresh the buyer
			buyer = buyerDAO.getByID(buyer.getId());	
			buyerService.completeTemplatesBuyer(buyer);
			
			// Without a template, use the buyer's docType when it has exactly one
			if(bean.getTemplateID() ==null && bean.getSuggestedIndexTemplate() != null){
				if(buyer.getDocTypes() != null && buyer.getDocTypes().size()==1 ) {
					bean.setDocumentType(buyer.getDocTypes().get(0));
				}
			}

			String oldThirdPartId = bean.getThirdPart() != null ? bean.getThirdPart().getId() : null;

			ThirdPart newThirdPart = this.thirdPartFinder.apply(rDocument, bean, buyer);

			// The flag is true only when the third part changes. For example, old "A" with new "A"
			// gives false, old null with a new one that has an id gives true, old "A" with none
			// found gives true, and no third part before or after gives false.
			needCheckDuplicate = ( ( newThirdPart != null && newThirdPart.getId() !=null  ) || oldThirdPartId != null ) && (
					newThirdPart == null 
					|| newThirdPart.getId() == null 
					|| oldThirdPartId == null 
					|| !newThirdPart.getId().equals(oldThirdPartId)
			);
		}

		// The document type can be null here, either because no template was found or because the
		// buyer fallback did not apply.
		BeanWorkflow workflow = beanWorkflowFactory.get(bean.getDocumentType());
		workflow.apply(bean, needCheckDuplicate, pForceIndexInterpretation);

	}

}
