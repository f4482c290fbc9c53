package src.workflow;

import com.drarotro.easycapture.core.model.bean.DocumentBean;

/**
 * The interpretation of a document of one document type.
 */
public interface BeanWorkflow {

	void apply(DocumentBean bean, boolean needCheckDuplicate, boolean pForceIndexInterpretation);
}
