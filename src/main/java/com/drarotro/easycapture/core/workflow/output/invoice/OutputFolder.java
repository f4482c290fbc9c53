/*
 * Copies each document's stored PDF to a folder and then writes one XML file describing every
 * document whose PDF step succeeded. Both destination paths are produced by XSL stylesheets, each
 * applied to a raw XML built by CreateOutputRaw. CreateOutputRaw calls getInvoice once per
 * document; getInvoice gathers buyer, third party, detected indexes, article lines, accounting
 * entry and template data, using getElement and buildIndexNode for the individual nodes. apply
 * loads the stylesheet paths and decimal separator into instance fields first, and buildIndexNode
 * reads that separator later. Finally each document's output state is saved as SENT or FAILED.
 */
package com.drarotro.easycapture.core.workflow.output.invoice;

import com.google.inject.Inject;
import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.common.utils.OBFileUtil;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputFolder;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.output.ForbiddenCharProcess;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.KeywordValueInfo;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.workflow.output.WorkflowOutput;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import play.Logger;

/**
 * Implements a workflow output step. Each apply call overwrites the stylesheet path and separator
 * fields below, and the XML-building methods of the same call read them back.
 */
public class OutputFolder implements WorkflowOutput {

	/**
	 * Guice supplies the DAOs and the output configuration; the constructor only stores them.
	 */
	@Inject
	public OutputFolder(final DocumentFileDao fsdao, final Configuration conf, final AccountEntryDAO entryDAO,
			final AppInformationDAO appInformationDAO, final DocumentTypeDAO documentTypeDAO, final BuyerDAO buyerDao, final AssociatedTemplateDAO associatedTemplateDAO, final DocumentBeanDao documentDAO) {
		this.fsdao = fsdao;
		this.documentTypeDAO = documentTypeDAO;
		this.confOutput = conf;
		this.entryDAO = entryDAO;
		this.appInformationDAO = appInformationDAO;
		this.buyerDao = buyerDao;
		this.associatedTemplateDAO = associatedTemplateDAO;
		this.documentDAO = documentDAO;
	}

	private final DocumentFileDao fsdao;
	private final DocumentTypeDAO documentTypeDAO;
	private final Configuration confOutput;
	private final AccountEntryDAO entryDAO;
	private final AppInformationDAO appInformationDAO;
	private final BuyerDAO buyerDao;
	private final AssociatedTemplateDAO associatedTemplateDAO;
	private final DocumentBeanDao documentDAO;

	/**
	 * Set by apply from the output configuration, with a leading "~" already expanded; read later
	 * in the same call and printed by the error handler.
	 */
	private String OutputRawXSLPath;
	private String OutputPDFFileNameXSLPath;
	private String OutputXMLFileNameXSLPath;

	/**
	 * Set by apply before any XML is built and passed by buildIndexNode to amount parsing. It
	 * holds the char default until apply has run once.
	 */
	private char DecimalSeparator;

	@Override
	public boolean apply(DocumentBean bean) {
		// Wraps the single bean so it goes through the same PDF, XML and state-saving steps as a
		// batch.
		return apply(Collections.singletonList(bean));
	}

	/**
	 * @param beans
	 *            documents a exporter
	 * @return faux si l'export des informations a echoue ou si aucun PDF n'a
	 *         pu etre exporte
	 */
	@Override
	public boolean apply(List<DocumentBean> beans) {
		try {

			// This configuration is loaded fresh on every call and is distinct from the injected
			// confOutput, which getInvoice uses for DateFormat.
			Configuration config = ConfigurationFactory.getInstance()
					.getConfWithEnv(ConfigurationFactory.getInstance().getOutputConfFileInClasspath());

			// Only the first character of a non-empty setting is used, so "," gives ','. An empty
			// or missing setting falls back to the default locale's separator, e.g. ',' under a
			// French locale and '.' under an English one.
			String configDecimalSeparator = config.getString("DecimalSeparator", "");
			if (configDecimalSeparator.isEmpty()) {
				DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.getDefault());
				DecimalSeparator = df.getDecimalFormatSymbols().getDecimalSeparator();
			} else {
				DecimalSeparator = configDecimalSeparator.charAt(0);
			}

			OutputRawXSLPath = config.getString("OutputRawXSLPath");

			// A leading "~" stands for the base configuration folder, e.g. "~/xsl/raw.xsl" with
			// base "/etc/app" becomes "/etc/app/xsl/raw.xsl". quoteReplacement is needed because
			// replaceFirst treats backslashes and "$" in the replacement specially, and Windows
			// paths contain backslashes.
			if (OutputRawXSLPath.startsWith("~")) {
				OutputRawXSLPath = OutputRawXSLPath.replaceFirst("~",
						Matcher.quoteReplacement(ConfigurationFactory.getInstance().getBaseConfigPath().getPath()));
			}

			OutputPDFFileNameXSLPath = config.getString("OutputPDFFileNameXSLPath");

			if (OutputPDFFileNameXSLPath != null && OutputPDFFileNameXSLPath.startsWith("~")) {
				OutputPDFFileNameXSLPath = OutputPDFFileNameXSLPath.replaceFirst("~",
						Matcher.quoteReplacement(ConfigurationFactory.getInstance().getBaseConfigPath().getPath()));
			}
			OutputXMLFileNameXSLPath = config.getString("OutputXMLFileNameXSLPath");

			if (OutputXMLFileNameXSLPath != null && OutputXMLFileNameXSLPath.startsWith("~")) {
				OutputXMLFileNameXSLPath = OutputXMLFileNameXSLPath.replaceFirst("~",
						Matcher.quoteReplacement(ConfigurationFactory.getInstance().getBaseConfigPath().getPath()));
			}

			TransformerFactory tFactory = TransformerFactory.newInstance();

			// With no PDF-path stylesheet configured, the copy is skipped and every bean counts as
			// a PDF success.
			boolean havePDFOutPut = OutputPDFFileNameXSLPath != null && !OutputPDFFileNameXSLPath.isEmpty();
			List<DocumentBean> beanPDFExportSuccess = new ArrayList<>();

			// Each bean is handled alone, with its own one-invoice raw XML as stylesheet input, so
			// the path can depend on that bean's data. The inner catch keeps one bean's failure
			// from stopping the others.
			beans.forEach((pdfBean) -> {

				// Stays true when the path is empty, the bean has no file id or no stored file is
				// found. Only a write IOException or another exception in this block sets it
				// false.
				boolean exportPDFSucess = true;
				// Export PDF
				if (havePDFOutPut) {
					try {

						Transformer transformerToPDFPath = tFactory
								.newTransformer(new StreamSource(OutputPDFFileNameXSLPath));

						StringWriter pdfWriter = new StringWriter();
						StreamResult pdfResult = new StreamResult(pdfWriter);

						String rawBeanString = CreateOutputRaw(Collections.singletonList(pdfBean));

						// CreateOutputRaw returns null after logging its own error; an empty
						// string is passed to the stylesheet instead.
						if (rawBeanString == null) {
							rawBeanString = "";

						}

						transformerToPDFPath.transform(new StreamSource(new StringReader(rawBeanString)), pdfResult);

						// The transform output is used as the path exactly as produced, with no
						// trimming, so the stylesheet must emit only the path text.
						String strPdfPath = pdfWriter.toString();

						if (strPdfPath.isEmpty()) {
							Logger.info("Destination PDF => empty path ; PDF not Exported");
							// Doesn't matter if PDF file is empty or not, we
							// continue to export
						} else {

							if (pdfBean.getFileId() != null) {

								File strPdfFile = new File(strPdfPath);
								// Missing parent directories are created and any existing file at
								// the path is deleted before the stored content is written there.
								strPdfFile.getParentFile().mkdirs();

								DocumentFile filePDF = fsdao.getById(pdfBean.getFileId());

								if (filePDF != null) {
									strPdfFile.delete();
									try {
										OBFileUtil.writeFile(filePDF.getContent(), strPdfPath);
										Logger.info("Destination PDF => " + strPdfPath);
									} catch (IOException ioException) {
										exportPDFSucess = false;
										Logger.error("Fail to export document to windows folder", ioException);

									}
								}
							}
						}
					} catch (Exception exception) {
						Logger.error("Can not export document PDF in windows folder output", exception);
						exportPDFSucess = false;
					}

				}
				if (exportPDFSucess) {
					beanPDFExportSuccess.add(pdfBean);
				}

			});

			boolean exportInformationsSucess = true;

			// Export informations
			if (OutputXMLFileNameXSLPath != null && !OutputXMLFileNameXSLPath.isEmpty()
					&& !beanPDFExportSuccess.isEmpty()) {
				try {
					// One raw XML containing an Invoice element for every bean that passed the PDF
					// step.
					String rawBeansString = CreateOutputRaw(beanPDFExportSuccess);
					Transformer transformerToXMLpath = tFactory
							.newTransformer(new StreamSource(OutputXMLFileNameXSLPath));

					String xml;

					// A blank raw stylesheet path means the raw XML itself is the file content;
					// otherwise the content is the raw XML transformed by that stylesheet.
					if (!OutputRawXSLPath.trim().equals("")) {
						Transformer transformerToXMLFile = tFactory
								.newTransformer(new StreamSource(OutputRawXSLPath));

						StringWriter writerXML = new StringWriter();
						StreamResult resultXML = new StreamResult(writerXML);

						transformerToXMLFile.transform(new StreamSource(new StringReader(rawBeansString)), resultXML);

						xml = writerXML.toString();
					} else {
						xml = rawBeansString;
					}

					StringWriter xmlPathWriter = new StringWriter();
					StreamResult xmlPathResult = new StreamResult(xmlPathWriter);

					// The destination path is computed from the raw XML, not from the transformed
					// content written to the file.
					transformerToXMLpath.transform(new StreamSource(new StringReader(rawBeansString)), xmlPathResult);

					String strXmlPath = xmlPathWriter.toString();

					if (strXmlPath.isEmpty()) {
						Logger.info("Destination XML => empty path ; XML not Exported");

					} else {

						File strXmlFile = new File(strXmlPath);
						strXmlFile.getParentFile().mkdirs();
						strXmlFile.delete();
						// The XML is written as UTF-8, replacing the file deleted just above.
						PrintWriter writer = new PrintWriter(strXmlPath, "UTF-8");
						writer.print(xml);
						writer.close();

						Logger.info("Destination XML => " + strXmlPath);
					}

				} catch (Exception e) {
					Logger.error("Can not export document informations in windows folder output", e);
					exportInformationsSucess = false;
				}

			}
			// Update flag send
			for (DocumentBean bean : beans) {
				DocumentOutput.STATE newDocumentState;

				if (exportInformationsSucess && beanPDFExportSuccess.contains(bean)) {
					newDocumentState = DocumentOutput.STATE.SENT;
				} else {
					newDocumentState = DocumentOutput.STATE.FAILED;
				}

				bean.setOutput(new DocumentOutputFolder(newDocumentState));
				documentDAO.save(bean);
			}

			// False when the XML step failed or no bean passed the PDF step; a skipped XML step
			// alone does not make it false.
			return exportInformationsSucess && !beanPDFExportSuccess.isEmpty();

		} catch (Exception t) {
			// Reached on configuration or setup errors outside the per-bean and XML catches. The
			// paths are logged to help locate the faulty setting, and every bean is saved as
			// FAILED.
			Logger.error("Error in Outputfolder");
			Logger.error("OutputRawXSLPath: " + OutputRawXSLPath);
			Logger.error("OutputXMLFileNameXSLPath: " + OutputXMLFileNameXSLPath);
			Logger.error("OutputPDFFileNameXSLPath: " + OutputPDFFileNameXSLPath);
			Logger.error("-------------------");
			Logger.error(ExceptionUtils.getStackTrace(t));

			beans.forEach((pdfBean) -> {

				pdfBean.setOutput(new DocumentOutputFolder(DocumentOutput.STATE.FAILED));
				documentDAO.save(pdfBean);
			});

			return false;
		}
	}

	/**
	 * Returns an indented XML string with an "Invoices" root and one Invoice child per bean in
	 * list order, or null after logging if building or serialising throws. apply must already have
	 * set DecimalSeparator, because amount values are parsed with it.
	 */
	public String CreateOutputRaw(List<DocumentBean> pBeans) {
		Logger.debug("start CreateOutputRaw ----");

		DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();

		try {

			DocumentBuilder icBuilder = icFactory.newDocumentBuilder();
			Document doc = icBuilder.newDocument();
			// Created with an empty namespace URI, so the root carries no namespace.
			Element mainRootElement = doc.createElementNS("", "Invoices");

			doc.appendChild(mainRootElement);

			pBeans.forEach((bean) -> mainRootElement.appendChild(getInvoice(doc, bean)));

			// Use a Transformer for output
			Transformer transformer = TransformerFactory.newInstance().newTransformer();

			StringWriter xmlWriter = new StringWriter();
			StreamResult xmlResult = new StreamResult(xmlWriter);

			// Indentation affects only the layout of the string passed on to the stylesheets.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(doc);
			transformer.transform(source, xmlResult);
			Logger.info("\nXML DOM Created Successfully..");

			return xmlWriter.toString();
		} catch (Exception e) {
			Logger.error("Error in CreateOutputRaw");
			Logger.error(e.getMessage());
			Logger.error("-------------------");
			Logger.error(ExceptionUtils.getStackTrace(e));
			return null;

		}

	}

	private Node getInvoice(Document doc, DocumentBean bean) {
		// Date pattern used both for the financial period fields and for DATE index values;
		// "dd/MM/yyyy" when the setting is absent.
		String outFormat = confOutput.getString("DateFormat", "dd/MM/yyyy");
		// The bean's most recent account entry; when null, the financial period and ledger fields
		// are written with empty values.
		final AccountEntry accountEntry = entryDAO.getLastFromDocumentBean(bean.getId());
		AppInformation appInfo = appInformationDAO.getAppInformation();
		ForbiddenCharProcess forbiddenCharProcess;

		// Without stored application information, a default ForbiddenCharProcess is used to clean
		// text values.
		if (appInfo != null) {
			forbiddenCharProcess = appInfo.getForbiddenCharProcess();
		} else {
			forbiddenCharProcess = new ForbiddenCharProcess();
		}

		Logger.debug("start getInvoice ----");

		Element Invoice = doc.createElement("Invoice");

		Buyer buyerInfo = bean.getBuyer();

		// SysDate is the export time and CreationDate the bean's creation time, both with
		// millisecond precision. The other attributes below are fixed values except filename, id
		// and document number.
		Invoice.setAttribute("SysDate",
				new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date()));

		Invoice.setAttribute("CreationDate",
				new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(bean.getCreation()));
		Invoice.setAttribute("UserRemark", "");

		Invoice.setAttribute("Type", "0");
		Invoice.setAttribute("EndoserString", bean.getFilename());
		Invoice.setAttribute("Currency", "EUR");
		Invoice.setAttribute("Status", "64");
		Invoice.setAttribute("ProfileName", "Factures");
		Invoice.setAttribute("Id", bean.getId());
		Invoice.setAttribute("ShortId", String.valueOf(bean.getDocumentNumber()));

		Element buyer;
		Node buyerChild;

		buyer = doc.createElement("Buyer");
		// Buyer fields are read without a null check, so each exported bean needs a buyer.
		buyer.setAttribute("Id", buyerInfo.getId());
		buyer.setAttribute("Number", buyerInfo.getId());
		buyer.setAttribute("Name", forbiddenCharProcess.replaceForbiddenCharWindows(buyerInfo.getName()));

		buyerChild = doc.createElement("MasterData");
		// BUYERID comes first, then one Data element per additional information named by its id,
		// then the fixed keys. Several fixed keys carry constants or empty strings, and the buyer
		// id fills both BUYERID and BUYERNUMBER.
		buyerChild.appendChild(getElement(doc, "Data", "Name", "BUYERID", "Value", buyerInfo.getId()));
		if (buyerInfo.getAdditionalInformations() != null) {
			for (AdditionalInformation entry : buyerInfo.getAdditionalInformations()) {
				buyerChild.appendChild(getElement(doc, "Data", "Name", entry.getId(), "Value",
						forbiddenCharProcess.replaceForbiddenCharWindows(entry.getValue())));

			}
		}
		buyerChild.appendChild(getElement(doc, "Data", "Name", "BUYERNUMBER", "Value", buyerInfo.getId()));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "CORPORATEGROUPID", "Value", "1"));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "NAME1", "Value",
				forbiddenCharProcess.replaceForbiddenCharWindows(buyerInfo.getName())));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "NAME2", "Value",
				forbiddenCharProcess.replaceForbiddenCharWindows(buyerInfo.getName())));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "NAMESUPPLEMENT1", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "NAMESUPPLEMENT2", "Value", ""));

		buyerChild.appendChild(getElement(doc, "Data", "Name", "POBOX", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "STREET", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "STREETSUPPLEMENT", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "POSTALCODE", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "CITY", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "COUNTRYCODED", "Value", "FRA"));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "COUNTRYNAME", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "TELEPHONENUMBER", "Value",
				forbiddenCharProcess.replaceForbiddenCharWindows(buyerInfo.getPhoneNumber())));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "FAXNUMBER", "Value",
				forbiddenCharProcess.replaceForbiddenCharWindows(buyerInfo.getFaxNumber())));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "BLOCKED", "Value", ""));
		buyerChild.appendChild(getElement(doc, "Data", "Name", "VATREGISTRATIONNUMBER", "Value",
				forbiddenCharProcess.replaceForbiddenCharWindows(buyerInfo.getTvaIntra())));
		buyer.appendChild(buyerChild);
		Invoice.appendChild(buyer);

		Element thirdPart;
		Node thirdPartChild;
		ThirdPart thirdPartInfo;
		thirdPart = doc.createElement("ThirdPart");
		// A ClassCastException while reading the third party is logged and replaced by an empty
		// ThirdPart, so the invoice is still produced.
		try {
			thirdPartInfo = bean.getThirdPart();
		} catch (ClassCastException e) {
			Logger.warn("Get thirdPart from docbean produce exception. Continue with default thirdPart", e);
			thirdPartInfo = new ThirdPart(null);
		}

		// A third party that is null, or replaced after a ClassCastException, still yields a
		// MasterData block, filled from a ThirdPart(null), with no Id, Number or Name on the
		// ThirdPart element.
		if (thirdPartInfo != null) {
			thirdPart.setAttribute("Id", thirdPartInfo.getId());
			thirdPart.setAttribute("Number", thirdPartInfo.getId());
			thirdPart.setAttribute("Name", forbiddenCharProcess.replaceForbiddenCharWindows(thirdPartInfo.getName()));
		} else {
			thirdPartInfo = new ThirdPart(null);

		}

		thirdPartChild = doc.createElement("MasterData");
		thirdPartChild.appendChild(getElement(doc, "Data", "Name", "THIRDPARTID", "Value", thirdPartInfo.getId()));
		thirdPartChild
				.appendChild(getElement(doc, "Data", "Name", "THIRDPARTNUMBER", "Value", thirdPartInfo.getCorporateNumber()));

		// CORPORATEGROUPID carries the third party's name here, the same value as NAME1.
		thirdPartChild.appendChild(getElement(doc, "Data", "Name", "CORPORATEGROUPID", "Value", forbiddenCharProcess.replaceForbiddenCharWindows(thirdPartInfo.getName())));
		thirdPartChild.appendChild(getElement(doc, "Data", "Name", "NAME1", "Value", forbiddenCharProcess.replaceForbiddenCharWindows(thirdPartInfo.getName())));

		// Values with a null or empty id are skipped. A ValueInfo yields one Data element with
		// Value and RawValue. A non-empty KeywordValueInfo yields one element per keyword,
		// suffixed by position, e.g. id "ref" with two keywords gives "REF_0" and "REF_1".
		if (thirdPartInfo.getValues() != null) {
			for (AValueInfo value : thirdPartInfo.getValues()) {
				if (value.getId() != null && !value.getId().isEmpty()) {
					if (value instanceof ValueInfo) {
						thirdPartChild.appendChild(getElement(doc, "Data", "Name", value.getId().toUpperCase().trim(),
								"Value",
								forbiddenCharProcess.replaceForbiddenCharWindows(((ValueInfo) value).getValue()),
								"RawValue", forbiddenCharProcess.replaceForbiddenCharWindows(((ValueInfo) value).getRawValue())));
					} else if (value instanceof KeywordValueInfo) {
						if (!value.isEmpty()) {
							for (int i = 0; i < ((KeywordValueInfo) value).getValue().size(); i++) {
								thirdPartChild.appendChild(getElement(doc, "Data", "Name",
										value.getId().toUpperCase().trim() + "_" + i, "Value",
										forbiddenCharProcess.replaceForbiddenCharWindows(((KeywordValueInfo) value).getValue().get(i).getKeyword())));
							}
						}
					}
				}
			}
		}
		thirdPart.appendChild(thirdPartChild);
		Invoice.appendChild(thirdPart);

		Element Fields = doc.createElement("Fields");

		FlatDocumentIndexes detection = bean.getFlatDocumentIndexes();

		// Maps index type names to the numeric codes written in each Field's Type attribute;
		// buildIndexNode looks types up by enum name.
		Map<String, String> types = new HashMap<String, String>();
		types.put("VARCHAR", "0");
		types.put("DECIMAL", "1");
		types.put("DATE", "2");

		// Top-level indexes pass true so repeated units get a suffixed SubTypeName; indexes inside
		// article lines pass false and keep their plain id.
		detection.getIndexInfosFilter().forEach((indexInfo) -> Fields
				.appendChild(buildIndexNode(doc, outFormat, forbiddenCharProcess, types, indexInfo, true)));

		Element articleLinesNode = doc.createElement("ArticleLines");
		// Each article line becomes an ArticleLine element with its id, unit number and name,
		// holding one Field per index of that line.
		detection.getArticleLines().forEach((indexInfoLine) -> {

			Element articleLineNode = doc.createElement("ArticleLine");
			articleLineNode.setAttribute("ID", indexInfoLine.getId());
			articleLineNode.setAttribute("IDUnit", Integer.toString(indexInfoLine.getIdUnit()));
			articleLineNode.setAttribute("Name", indexInfoLine.getName());

			indexInfoLine.getIndexInfos().forEach((indexInfo) -> articleLineNode
					.appendChild(buildIndexNode(doc, outFormat, forbiddenCharProcess, types, indexInfo, false)));

			articleLinesNode.appendChild(articleLineNode);
		});

		// Empty when the bean has no DMS output or no DMS document id yet.
		String idDMS = "";
		if (bean.getDMSOutput() != null && bean.getDMSOutput().getIdDMSDocument() != null) {
			idDMS = bean.getDMSOutput().getIdDMSDocument();
		}

		// Field order inside Fields is: detected indexes, ID_DMS_VARIABLE, ArticleLines, the
		// period dates, the ledger fields, then DOCUMENT_TYPE and DOCUMENT_TEMPLATE when they
		// resolve.
		Fields.appendChild(getElement(doc, "Field", "Type", types.get("VARCHAR"), "Status", "2", "Name",
				"ID_DMS_VARIABLE", "Value", idDMS, "SubTypeName", "ID_DMS_VARIABLE"));

		Fields.appendChild(articleLinesNode);

		String valueFINANCIAL_PERIOD_STARTDATE = "";
		String valueFINANCIAL_PERIOD_ENDDATE = "";
		// Lenient mode affects parsing only; this formatter is used only to format the period
		// dates.
		SimpleDateFormat toFormat = new SimpleDateFormat(outFormat);
		toFormat.setLenient(false);

		// Each period bound is formatted separately, so a period with only an end date gives an
		// empty start date and a filled end date.
		if (accountEntry != null && accountEntry.getFinancialPeriod() != null) {
			if (accountEntry.getFinancialPeriod().getEndDate() != null) {
				valueFINANCIAL_PERIOD_ENDDATE = toFormat.format(accountEntry.getFinancialPeriod().getEndDate());
			}

			if (accountEntry.getFinancialPeriod().getStartDate() != null) {
				valueFINANCIAL_PERIOD_STARTDATE = toFormat.format(accountEntry.getFinancialPeriod().getStartDate());
			}
		}
		Fields.appendChild(getElement(doc, "Field", "Type", types.get("DATE"), "Status", "2", "Name",
				"FINANCIAL_PERIOD_STARTDATE", "Value", valueFINANCIAL_PERIOD_STARTDATE, "SubTypeName",
				"FINANCIAL_PERIOD_STARTDATE"));
		Fields.appendChild(getElement(doc, "Field", "Type", types.get("DATE"), "Status", "2", "Name",
				"FINANCIAL_PERIOD_ENDDATE", "Value", valueFINANCIAL_PERIOD_ENDDATE, "SubTypeName",
				"FINANCIAL_PERIOD_ENDDATE"));

		String valueNAME_LEDGER = "";
		String valueTYPE_LEDGER = "";

		// Ledger name and type are both cleaned; the type is written through its toString form.
		if (accountEntry != null && accountEntry.getLedger() != null) {
			valueNAME_LEDGER = forbiddenCharProcess.replaceForbiddenCharWindows(accountEntry.getLedger().getName());
			valueTYPE_LEDGER = forbiddenCharProcess.replaceForbiddenCharWindows(accountEntry.getLedger().getLedgerType().toString());
		}

		Fields.appendChild(getElement(doc, "Field", "Type", types.get("VARCHAR"), "Status", "2", "Name", "LEDGER_NAME",
				"Value", valueNAME_LEDGER, "SubTypeName", "LEDGER_NAME"));
		Fields.appendChild(getElement(doc, "Field", "Type", types.get("VARCHAR"), "Status", "2", "Name", "LEDGER_TYPE",
				"Value", valueTYPE_LEDGER, "SubTypeName", "LEDGER_TYPE"));

		// DOCUMENT_TYPE is written only when the bean's type id resolves to a stored document
		// type.
		DocumentType docType = documentTypeDAO.getByID(bean.getDocumentType());
		if (docType != null) {
			Fields.appendChild(getElement(doc, "Field", "Type", types.get("VARCHAR"), "Status", "2", "Name",
					"DOCUMENT_TYPE", "Value", docType.getName(), "SubTypeName", "DOCUMENT_TYPE"));
		}

		// The buyer is reloaded from the DAO, its detail template is looked up with the bean's
		// template id as parent, and that detail template's id selects the associated template. A
		// null at any step omits DOCUMENT_TEMPLATE.
		Buyer buyerTemplate = (bean.getBuyer() != null) ? buyerDao.getByID(bean.getBuyer().getId()) : null;
		DetailTemplate detailTemplate = (buyerTemplate != null)
				? buyerTemplate.getDetailTemplateFromParentID(bean.getTemplateID()) : null;
		Template associatedTemplate = (detailTemplate != null)
				? associatedTemplateDAO.getByID(detailTemplate.getId()) : null;
		if (associatedTemplate != null) {
			Fields.appendChild(getElement(doc, "Field", "Type", types.get("VARCHAR"), "Status", "2", "Name",
					"DOCUMENT_TEMPLATE", "Value", associatedTemplate.getName(), "SubTypeName", "DOCUMENT_TEMPLATE"));
		}

		Invoice.appendChild(Fields);

		// LineItemRows, UserDefinedVariables and Appendices are always empty elements with Count
		// "0".
		Element LineItemRows = doc.createElement("LineItemRows");
		LineItemRows.setAttribute("Count", "0");
		Invoice.appendChild(LineItemRows);

		Element UserDefinedVariables = doc.createElement("UserDefinedVariables");
		UserDefinedVariables.setAttribute("Count", "0");
		Invoice.appendChild(UserDefinedVariables);

		Element Pages = doc.createElement("Pages");

		// Count holds the bean's page count, while a single Page numbered 1 describes the whole
		// file.
		Pages.setAttribute("Count", String.valueOf(bean.getNbPage()));

		Element Page = doc.createElement("Page");
		Page.setAttribute("Number", "1");

		Page.setAttribute("FileName", bean.getFilename());
		String extension = "";
		// A null filename gives an empty extension; otherwise the text after the last dot, e.g.
		// "scan.pdf" gives "pdf".
		if (bean.getFilename() != null) {
			extension = FilenameUtils.getExtension(bean.getFilename());
		}
		Page.setAttribute("Extension", extension);

		Pages.appendChild(Page);

		Invoice.appendChild(Pages);

		Element Appendices = doc.createElement("Appendices");
		Appendices.setAttribute("Count", "0");
		Invoice.appendChild(Appendices);

		return Invoice;
	}

	/**
	 * Builds an element named key from name and value pairs, e.g. ("Data", "Name", "X", "Value",
	 * "Y") gives Data with Name="X" and Value="Y". Null, empty or odd-length attribute arrays
	 * return null instead of an element.
	 */
	private Element getElement(Document doc, String key, String... attributes) {
		if ((attributes == null) || (attributes.length <= 0) || (attributes.length % 2 != 0)) {
			return null;
		}
		Element data = doc.createElement(key);
		for (int i = 0; i < attributes.length; i += 2) {
			data.setAttribute(attributes[i], attributes[i + 1]);
		}
		return data;
	}

	/**
	 * Builds one Field for an index: the text value is converted by index type, and the Type code
	 * comes from the types map by the type's enum name.
	 */
	private Element buildIndexNode(Document doc, String outFormat, ForbiddenCharProcess forbiddenCharProcess,
			Map<String, String> types, IndexInfo indexInfo, boolean useIDUnitInName) {

		String value = "";

		// An index with no value is written with an empty value, which still goes through the type
		// conversion below.
		if (indexInfo.getValue() != null) {
			value = indexInfo.getValue().getText();
		}

		String indexID = indexInfo.getId();

		// Unit numbers above 1 add a zero-based suffix when requested: id "AMOUNT" with unit 3
		// gives "AMOUNT_2", while unit 1 keeps "AMOUNT".
		if (useIDUnitInName && (indexInfo.getIdUnit() > 1)) {
			indexID += "_" + (indexInfo.getIdUnit() - 1);
		}

		// DECIMAL values go through DataUtil.parseStringAmount with the configured separator, DATE
		// values are reformatted to outFormat, VARCHAR values are cleaned of forbidden characters,
		// and any other type is left unchanged.
		switch (indexInfo.getDocIndexType()) {
			case DECIMAL:
				value = DataUtil.parseStringAmount(value, DecimalSeparator);
				break;
			case DATE:
				value = DateUtil.format(value, outFormat);
				break;
			case VARCHAR:
				value = forbiddenCharProcess.replaceForbiddenCharWindows(value);
				break;
			default:
				break;
		}

		// Name holds the index's name, while SubTypeName holds its id with the optional unit
		// suffix.
		return getElement(doc, "Field", "Type", types.get(indexInfo.getDocIndexType().name()), "Status", "2", "Name",
				indexInfo.getName(), "Value", value, "SubTypeName", indexID);
	}
}
