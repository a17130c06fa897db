/*
 * Runs the SAX content handler over small Beleg documents built in memory and checks what it puts
 * into a ZugFerdWriter. beleg wraps each body in the GDIXML/Beleg frame with an issue date and tax
 * category, so each test writes only the elements it is about. The tests cover which party an ID
 * lands on, depending on the element around it, and how line discounts are derived. They also
 * cover which positions become head allowances or notes instead of items, and that a bad POSNR
 * stops Main before any PDF is written.
 */
package alvatia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mustangproject.TradeParty;
import org.mustangproject.ZUGFeRD.IZUGFeRDAllowanceCharge;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableItem;

class GDIXMLBelegContentHandlerTest {
	
	private static String beleg(String body) {
		return "<GDIXML><Beleg><BELEGDAT>15.12.2026</BELEGDAT><STEUERBER>S</STEUERBER>" + body + "</Beleg></GDIXML>";
	}
	
	private static ZugFerdWriter parse(String body) throws Exception {
		ZugFerdWriter ZFWriter = new ZugFerdWriter();
		SAXParserFactory.newInstance().newSAXParser().parse(
				new ByteArrayInputStream(beleg(body).getBytes(StandardCharsets.UTF_8)), new GDIXMLBelegContentHandler(ZFWriter));
		return ZFWriter;
	}
	
	private static String amount(IZUGFeRDAllowanceCharge allowance) {
		// The amount is normalised so that 2.50 and 2.5 both read "2.5" whatever their scale. The
		// argument passed is null.
		return allowance.getTotalAmount(null).stripTrailingZeros().toPlainString();
	}
	
	@Test
	void sellerAndBuyerValuesCountOnlyWhereTheyBelong() throws Exception {
		// The same element names appear at top level, under Mandant and under Kunden. The
		// top-level values and the blank ones must count for nothing. UStIdNr under Mandant goes
		// to the seller, the Kunden values go to the buyer, and KDLIEFNR becomes the seller's ID.
		ZugFerdWriter ZFWriter = parse("<LIEFERDAT></LIEFERDAT><SteuerNr>11/111/11111</SteuerNr>"
				+ "<KUNDENID>X</KUNDENID><GLOBALID>X</GLOBALID><GLOBALIDSCHEMA>X</GLOBALIDSCHEMA><KDLIEFNR>X</KDLIEFNR>"
				+ "<Mandant><SteuerNr> </SteuerNr><UStIdNr>DE123456789</UStIdNr></Mandant><UStIdNr> </UStIdNr>"
				+ "<Kunden><KUNDENID>K-1</KUNDENID><GLOBALID>4000002000004</GLOBALID><GLOBALIDSCHEMA>0088</GLOBALIDSCHEMA>"
				+ "<KDLIEFNR>L-5</KDLIEFNR><USTIDNR>DE987654321</USTIDNR></Kunden><USTIDNR> </USTIDNR><KUNDENID>Y</KUNDENID>");
		TradeParty seller = (TradeParty) ZFWriter.getSender();
		Contact buyer = (Contact) ZFWriter.getRecipient();
		assertNull(seller.getTaxID());
		assertEquals("DE123456789", seller.getVATID());
		assertEquals("L-5", seller.getID());
		assertEquals("K-1", buyer.getID());
		assertEquals("4000002000004", buyer.getGlobalID());
		assertEquals("0088", buyer.getGlobalIDScheme());
		assertEquals("DE987654321", buyer.getVATID());
		// An empty LIEFERDAT falls back to the issue date.
		assertEquals(ZFWriter.getIssueDate(), ZFWriter.getDeliveryDate());
	}
	
	private static String item(int posNr, String rabatt, String epreis, String menge, String gesamt, String zrabatt) {
		return "<BelegPos><POSNR>" + posNr + "</POSNR><KZDRUCK/><TEXT>Artikel " + posNr + "</TEXT><MENGE>" + menge
				+ "</MENGE><EPREIS>" + epreis + "</EPREIS><RABATT>" + rabatt + "</RABATT><GESAMT>" + gesamt
				+ "</GESAMT><ZRABATT>" + zrabatt + "</ZRABATT><STEUERSATZ>7</STEUERSATZ></BelegPos>";
	}
	
	@Test
	void lineDiscountIsPriceTimesQuantityLessTotal() throws Exception {
		// Discount = EPREIS x MENGE - GESAMT. Position 3: 12.50 x 2 - 22.50 = 2.50. Position 4:
		// 100 - 95 = 5. Position 5: 100 - 90 = 10, one allowance despite both RABATT and ZRABATT.
		// Positions 1 and 2 come out at zero.
		IZUGFeRDExportableItem[] items = parse(item(1, "", "10", "1", "10", "") + item(2, "0", "10", "1", "10", "0")
				+ item(3, "10", "12,50", "2", "22,50", "") + item(4, "", "100", "1", "95", "5")
				+ item(5, "10", "100", "1", "90", "5")).getZFItems();
		assertEquals(5, items.length);
		// A discount of zero leaves the item with null allowances, not an empty array.
		assertNull(items[0].getItemAllowances());
		assertNull(items[1].getItemAllowances());
		for (int i = 2; i < 5; i++) {
			IZUGFeRDAllowanceCharge[] allowances = items[i].getItemAllowances();
			assertEquals(1, allowances.length);
			assertEquals(new String[] {"2.5", "5", "10"}[i - 2], amount(allowances[0]));
			// The allowance takes the line's STEUERSATZ. compareTo ignores scale, so 7 and 7.00
			// both match.
			assertEquals(0, new BigDecimal(7).compareTo(allowances[0].getTaxPercent()));
			assertEquals("Artikel " + (i + 1), allowances[0].getReason());
		}
	}
	
	@Test
	void headDiscountsAndTextPositionsAreNoItems() throws Exception {
		// KZDRUCK % becomes a head allowance with its sign dropped, and a comma or a point is
		// accepted: -3,00 gives 3. M stays an item but with price zero despite EPREIS 10. P, E, S
		// and A become notes only.
		ZugFerdWriter ZFWriter = parse(
				"<BelegPos><POSNR>1</POSNR><KZDRUCK>%</KZDRUCK><TEXT>Rabatt</TEXT><GESAMT>-5.00</GESAMT><STEUERSATZ>19</STEUERSATZ></BelegPos>"
				+ "<BelegPos><POSNR>2</POSNR><KZDRUCK>%</KZDRUCK><TEXT>Skonto</TEXT><GESAMT>-3,00</GESAMT><STEUERSATZ>7</STEUERSATZ></BelegPos>"
				+ "<BelegPos><POSNR>3</POSNR><KZDRUCK>M</KZDRUCK><TEXT>Muster</TEXT><MENGE>1</MENGE><EPREIS>10</EPREIS><GESAMT>10</GESAMT></BelegPos>"
				+ "<BelegPos><POSNR>4</POSNR><KZDRUCK>P</KZDRUCK><ARTIKELNR>G1</ARTIKELNR><TEXT>Gruppe</TEXT></BelegPos>"
				+ "<BelegPos><POSNR>5</POSNR><KZDRUCK>E</KZDRUCK><ARTIKELNR>G1</ARTIKELNR><TEXT>Gruppe</TEXT><MENGE>1</MENGE><GESAMT>50.00</GESAMT></BelegPos>"
				+ "<BelegPos><POSNR>6</POSNR><KZDRUCK>S</KZDRUCK><TEXT>Zwischensumme</TEXT></BelegPos>"
				+ "<BelegPos><POSNR>7</POSNR><KZDRUCK>A</KZDRUCK><ARTIKELNR>X-1</ARTIKELNR><TEXT>Ersatz</TEXT>"
				+ "<MENGE>2</MENGE><EPREIS>9.99</EPREIS><GESAMT>19.98</GESAMT></BelegPos>");
		IZUGFeRDAllowanceCharge[] head = ZFWriter.getZFAllowances();
		assertEquals(2, head.length);
		assertEquals("Rabatt 5 19", head[0].getReason() + " " + amount(head[0]) + " " + head[0].getTaxPercent());
		assertEquals("Skonto 3 7", head[1].getReason() + " " + amount(head[1]) + " " + head[1].getTaxPercent());
		IZUGFeRDExportableItem[] items = ZFWriter.getZFItems();
		assertEquals(1, items.length);
		assertEquals("3", items[0].getId());
		assertEquals(0, BigDecimal.ZERO.compareTo(items[0].getPrice()));
		// Each note starts with its position number and a label for its KZDRUCK. The A note lists
		// the article number, text, quantity, unit price and total.
		assertArrayEquals(new String[] {"4 Positionsstart G1 Gruppe", "5 Positionsende G1 Gruppe  / Menge: 1 / Gesamt: 50.00",
				"6 Summenzeile Zwischensumme", "7 Alternativer Artikel: X-1 / Ersatz  / Menge: 2 / EinzelPreis: 9.99 / Gesamt: 19.98"},
				ZFWriter.getNotes());
	}
	
	@Test
	void emptyPosNrFailsAndWritesNoFile(@TempDir Path dir) throws Exception {
		// An empty POSNR throws NumberFormatException while the handler parses it. The exception
		// escapes the SAX parse, so write never runs: Rechnung.pdf, which does not exist, is never
		// opened, and no output appears.
		Path xml = Files.writeString(dir.resolve("Beleg.xml"), beleg("<BelegPos><POSNR></POSNR></BelegPos>"));
		Path out = dir.resolve("ZUGFeRD.pdf");
		assertThrows(NumberFormatException.class, () -> Main.main(new String[] {xml.toString(), "Rechnung.pdf", out.toString()}));
		assertFalse(Files.exists(out));
	}
}
