/*
 * Runs Main end to end. It saves a one-page PDF with PDFBox, converts it with
 * src/test/resources/Beleg.xml, then reads the embedded XML back with Mustang's ZUGFeRDImporter.
 * Whitespace between tags is removed so that fragments spanning several elements match as
 * substrings whatever the indentation. Each expected fragment checks one mapping from the Beleg
 * into the CII XML: seller and buyer IDs, products, line and head discounts, notes, references,
 * payment means, due date and totals.
 */
package alvatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mustangproject.ZUGFeRD.ZUGFeRDImporter;

class MainTest {
	
	@Test
	void convertsBelegAndPdfToZugferdPdf(@TempDir Path dir) throws Exception {
		String pdf = dir.resolve("Rechnung.pdf").toString();
		String out = dir.resolve("ZUGFeRD.pdf").toString();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			page.setResources(new PDResources());
			doc.addPage(page);
			doc.save(pdf);
		}
		Main.main(new String[] {"src/test/resources/Beleg.xml", pdf, out});
		
		ZUGFeRDImporter importer = new ZUGFeRDImporter(out);
		String xml = new String(importer.getRawXML(), StandardCharsets.UTF_8).replaceAll(">\\s+<", "><");
		assertEquals("RE-2026-0815", importer.getInvoiceID());
		// Both kinds of allowance must appear: the line discount of 12.00 inside its line item,
		// and the head discount of 6.65 with VAT category S at 19 %.
		for (String expected : new String[] {
				"<ram:ID>L-555</ram:ID><ram:GlobalID schemeID=\"0088\">4000001000005</ram:GlobalID><ram:Name>Werkzeug Muster GmbH</ram:Name>",
				"<ram:PersonName>Erika Muster</ram:PersonName>",
				"<ram:ID schemeID=\"VA\">DE123456789</ram:ID>", "<ram:ID schemeID=\"FC\">27/123/45678</ram:ID>",
				"<ram:BuyerTradeParty><ram:ID>K-10001</ram:ID><ram:GlobalID schemeID=\"0088\">4000002000004</ram:GlobalID><ram:Name>Bau Beispiel KG</ram:Name>",
				"<ram:CityName>München</ram:CityName>", "<ram:ID schemeID=\"VA\">DE987654321</ram:ID>",
				"<ram:LineID>1</ram:LineID></ram:AssociatedDocumentLineDocument><ram:SpecifiedTradeProduct><ram:GlobalID schemeID=\"0160\">4006381333931</ram:GlobalID><ram:SellerAssignedID>A-100</ram:SellerAssignedID><ram:Name>Schraube M6</ram:Name>",
				"<ram:BilledQuantity unitCode=\"H87\">10.0000</ram:BilledQuantity>",
				"<ram:ActualAmount>12.00</ram:ActualAmount><ram:Reason>Bohrmaschine</ram:Reason>",
				"<ram:ActualAmount>6.65</ram:ActualAmount><ram:Reason>Kopfrabatt 5 %</ram:Reason><ram:CategoryTradeTax><ram:TypeCode>VAT</ram:TypeCode><ram:CategoryCode>S</ram:CategoryCode><ram:RateApplicablePercent>19.00</ram:RateApplicablePercent>",
				"<ram:Content>3 Lieferung frei Haus</ram:Content>", "<ram:Content>Vielen Dank für Ihren Auftrag.</ram:Content>",
				"<ram:BuyerReference>04011000-12345-03</ram:BuyerReference>", "<ram:IssuerAssignedID>B-77</ram:IssuerAssignedID>",
				"<udt:DateTimeString format=\"102\">20261214</udt:DateTimeString>",
				"<ram:TypeCode>58</ram:TypeCode><ram:Information>SEPA-Überweisung</ram:Information><ram:PayeePartyCreditorFinancialAccount><ram:IBANID>DE02120300000000202051</ram:IBANID>",
				"<ram:Description>Zahlbar bis 29.12.2026 ohne Abzug</ram:Description><ram:DueDateDateTime><udt:DateTimeString format=\"102\">20261229</udt:DateTimeString>",
				"<ram:TaxBasisTotalAmount>126.35</ram:TaxBasisTotalAmount>", "<ram:GrandTotalAmount>150.36</ram:GrandTotalAmount>"}) {
			// Passing expected as the message names the missing fragment when the check fails.
			assertTrue(xml.contains(expected), expected);
		}
		// split gives one piece more than there are separators, so subtracting 1 counts the line
		// items. Exactly two positions of the Beleg must become items; the others are head
		// discounts or notes.
		assertEquals(2, xml.split("<ram:IncludedSupplyChainTradeLineItem>").length - 1);
	}
}
