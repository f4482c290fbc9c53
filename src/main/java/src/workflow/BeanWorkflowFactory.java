package src.workflow;

import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Gives the workflow of a document type: the invoice workflow for every type.
 */
public class BeanWorkflowFactory {

	private final Provider<InvoiceWorkflow> invoiceWorkflowProvider;

	@Inject
	public BeanWorkflowFactory(Provider<InvoiceWorkflow> invoiceWorkflowProvider) {
		this.invoiceWorkflowProvider = invoiceWorkflowProvider;
	}

	public BeanWorkflow get(String documentType) {
		return invoiceWorkflowProvider.get();
	}
}
