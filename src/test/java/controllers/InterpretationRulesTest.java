/*
 * Tests interpretation rules on built invoices: the amount rule that deduces a tax, engine
 * settings that cap group combinations and the pages read, and the scoring that picks a supplier
 * by its values or keywords. Documents come from the INVOICE words of InterpretationTest with some
 * words dropped or added. An IndexesFinder can be built with its own settings in place of the
 * injected one.
 */
package controllers;

import static controllers.InterpretationTest.*;
import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.drarotro.common.utils.Configuration;
import com.drarotro.easycapture.core.business.document.builder.ExtractIndexInfo;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.services.template.transcod.TranscodValueService;
import com.drarotro.easycapture.core.template.Template;
import com.typesafe.config.ConfigFactory;

import play.libs.Json;

import src.workflow.finder.ArticleLineFinder;
import src.workflow.finder.CombinationFinder;
import src.workflow.finder.IndexesFinder;
import src.workflow.finder.ThirdPartFinder;

public class InterpretationRulesTest extends WithServer {

	/** The invoice's words without those with these texts, and with the added ones. */
	static Object[][] invoice(List<String> drop, Object[]... add) {
		// Drops every word whose text is in drop, so naming Total would drop both Total labels;
		// added words go at the end.
		List<Object[]> words = Arrays.stream(INVOICE).filter(w -> !drop.contains(w[0])).collect(Collectors.toList());
		words.addAll(Arrays.asList(add));
		return words.toArray(new Object[0][]);
	}

	static RDocument doc(Object[][]... pages) {
		RDocument doc = bean(pages).getRdocument();
		// The pages were saved through the detection DAO, and the document is given that DAO to
		// load them.
		doc.setDocumentDetectionDao(get(DocumentDetectionDao.class));
		return doc;
	}

	static Template template() {
		return get(AssociatedTemplateDAO.class).getByID("TEMPLATE_INVOICE");
	}

	/** The engine's index finder with these app.engine settings. */
	static IndexesFinder finder(String settings) throws Exception {
		// Reflection with setAccessible builds the finder directly from the parsed settings; the
		// other parts come from the injector.
		Constructor<IndexesFinder> c = IndexesFinder.class.getDeclaredConstructor(Configuration.class, CombinationFinder.class, ArticleLineFinder.class,
				ExtractIndexInfo.class, TranscodValueService.class);
		c.setAccessible(true);
		return c.newInstance(new Configuration(ConfigFactory.parseString(settings)), get(CombinationFinder.class), get(ArticleLineFinder.class),
				get(ExtractIndexInfo.class), get(TranscodValueService.class));
	}

	/** "ID=value" of each index found by the rules (" deduced" for deduced values), or without rules. */
	static List<String> found(IndexesFinder finder, RDocument doc, boolean rules) {
		// Each index becomes ID=text, with deduced appended for deduced values, so the tests
		// compare plain strings.
		return (rules ? finder.getOtherIndexeFromRestriction(doc, template(), null, null) : finder.getIndexesWithoutRules(doc, template(), null, null))
				.stream().map(i -> i.getId() + "=" + i.getValue().getText() + (i.isDeduced() ? " deduced" : "")).collect(Collectors.toList());
	}

	@Test
	public void totalMustBeNetPlusTaxAndAMissingTaxIsDeduced() {
		IndexesFinder finder = get(IndexesFinder.class);
		// 100.00 + 20.00 is not 130.00: the tax read is refused and deduced from the total
		List<String> wrong = found(finder, doc(invoice(Arrays.asList("999.00", "120.00"), new Object[] { "130.00", 450, 260 })), true);
		// Dropping 999.00 and 120.00 leaves 130.00 as the only total; 130.00 - 100.00 gives the
		// deduced 30.00.
		assertTrue(wrong.containsAll(Arrays.asList("TOTAL=130.00", "NET=100.00", "TAX=30.00 deduced")));
		// Without the Tax label, its 20.00 and the stray 999.00, the tax is deduced as 120.00 -
		// 100.00 = 20.00.
		List<String> noTax = found(finder, doc(invoice(Arrays.asList("Tax", "20.00", "999.00"))), true);
		assertTrue(noTax.containsAll(Arrays.asList("TOTAL=120.00", "NET=100.00", "TAX=20.00 deduced")));
	}

	@Test
	public void engineSettingsLimitGroupProductsAndPages() throws Exception {
		// A second rate at y 230, just below 20% at 220, gives the VAT group a second line.
		RDocument twoRates = doc(invoice(Arrays.asList(), new Object[] { "5.5%", 510, 230 }));
		assertTrue(found(get(IndexesFinder.class), twoRates, true).containsAll(Arrays.asList("VAT_RATE=20%", "VAT_RATE=5.5%")));
		// no product of the group's lines above this size: one line only
		assertEquals(1, found(finder("app.engine.cartesianProduct.withoutAloneIndex.maxSize=1"), twoRates, true).stream().filter(v -> v.startsWith("VAT_RATE")).count());

		// beyond maxPageNumberToInterpret pages, only the first two and the last two are read
		Object[][] date = { { "Date", 50, 70 }, { "15/03/2024", 140, 70 } };
		// Five pages with the date words on page 3 only; the null pages hold no words.
		RDocument onPage3 = doc(null, null, date, null, null);
		assertTrue(found(get(IndexesFinder.class), onPage3, false).contains("INVOICE_DATE=15/03/2024"));
		IndexesFinder twoPages = finder("app.engine.indexFinder.maxPageNumberToInterpret=2");
		// Page 3 of five lies between the first two and the last two and is not read; page 4 is
		// among the last two.
		assertFalse(found(twoPages, onPage3, false).contains("INVOICE_DATE=15/03/2024"));
		assertTrue(found(twoPages, doc(null, null, null, date, null), false).contains("INVOICE_DATE=15/03/2024"));
	}

	@Test
	public void thirdPartIsScoredByItsValuesThenFoundByKeywords() {
		ThirdPart alpha = alpha();
		// Alfa's VAT number is one digit off Alpha's, and Beta has only the keyword gadget.
		ThirdPart near = Json.fromJson(Json.parse("{\"name\":\"Alfa\",\"buyerID\":\"BUYER1\",\"thirdPartTypeID\":\"SUPPLIER\","
				+ "\"values\":[{\"type\":\"ValueInfo\",\"id\":\"VAT\",\"value\":\"FR123456780\"}]}"), ThirdPart.class);
		ThirdPart beta = Json.fromJson(Json.parse("{\"name\":\"Beta\",\"buyerID\":\"BUYER1\",\"thirdPartTypeID\":\"SUPPLIER\","
				+ "\"values\":[{\"type\":\"KeywordValueInfo\",\"id\":\"KEYWORDS\",\"value\":[{\"keyword\":\"gadget\"}]}]}"), ThirdPart.class);
		get(ThirdPartDAO.class).save(near);
		get(ThirdPartDAO.class).save(beta);
		// The full invoice goes to Alpha, whose VAT number it holds exactly; without that number,
		// the word Gadget leads to Beta.
		for (Object[] c : new Object[][] { { INVOICE, alpha }, { invoice(Arrays.asList("FR123456789")), beta } }) {
			DocumentBean bean = bean((Object[][]) c[0]);
			bean.setDocumentType("INVOICE");
			bean.getRdocument().setDocumentDetectionDao(get(DocumentDetectionDao.class));
			assertEquals(((ThirdPart) c[1]).getId(), get(ThirdPartFinder.class).apply(bean.getRdocument(), bean, bean.getBuyer()).getId());
		}
	}
}
