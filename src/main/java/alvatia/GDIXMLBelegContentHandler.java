/*
 * Turns a SAX stream of a Beleg XML document into the data a ZugFerdWriter needs. startElement
 * marks which section is open (Beleg, BelegPos, Mandant, Kunden) and creates fresh objects for
 * each position, and characters collects the element text. endElement trims that text and,
 * depending on whether a BelegPos is open, routes it to the writer, the two Contact objects, the
 * payment holder or the current Item, Product, Allowance and TextPosition. Header allowances and
 * text positions are handed to the writer when Beleg closes, while items, contacts and the payment
 * entry are handed over only in endDocument. Many position fields read values set by earlier
 * sibling elements, so the element order in the input matters.
 */
package alvatia;

import java.util.ArrayList;
import java.util.List;

import org.mustangproject.ZUGFeRD.TextPosition;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class GDIXMLBelegContentHandler extends DefaultHandler {
	
	private static Utils err;
	/**
	 * Text of the element being read; the first characters call after a start tag replaces it,
	 * later calls append to it, and it is reset to an empty string after every end tag.
	 */
	private String LastValueParsed;
	private final ZugFerdWriter ZFWriter;
	private final Contact Recipient;
	private final Contact OwnContact;
	/**
	 * True between the start and end of a BelegPos; it selects which switch in endElement handles
	 * a closing tag, so the same tag name, such as KZNETTO, goes either to the header or to the
	 * current item.
	 */
	private boolean NewBelegPos;
	private boolean NewBeleg;
	private boolean isItemAllowance;
	private boolean isHeadAllowance;
	/**
	 * False only while the current position's KZDRUCK is M; then EPREIS stores a price of 0 and
	 * GESAMT adds no item allowance.
	 */
	private boolean printPrice;
	private Item CurrentItem;			// Aktuelle Position
	private final TradeSettlementPayment CurrentTradeSettlementPayment;	// Bankverbindung
	private Product CurrentProduct;		// Aktueller Artikel
	private List<TextPosition> textPositionen;
	private TextPosition textPosition; // Positionstext
	private List<Item> allItems;
	private List<TradeSettlementPayment> allTradeSettlementPayments;
	private Allowance currentAllowance;
	/**
	 * Filled by one header discount position; replaced by a new object at each BelegPos end, so
	 * the instance already added to headAllowances is not changed by the next discount.
	 */
	private Allowance headAllowance;
	private List<Allowance> itemAllowances;
	private List<Allowance> headAllowances;
	/**
	 * True while inside Mandant or Kunden. SteuerNr is only taken inside Mandant, and KUNDENID,
	 * GLOBALID, GLOBALIDSCHEMA and KDLIEFNR only inside Kunden.
	 */
	private boolean isMandant;
	private boolean isKunden;
	private boolean isStartElement;
	private boolean printPosition; // Kopfrabatte (KzDruck %) und Textpositionen werden nicht als Artikelposition ausgegeben
	private boolean isTextPosition;//Textpositionen werden in textPositionen gesammelt
	/**
	 * Last KZDRUCK value, not reset between positions. The position cases call equals on it, so a
	 * KZDRUCK must have been read before them.
	 */
	private String kzDruck;
	/**
	 * Raw GESAMT text kept from the last GESAMT; ZRABATT reads it, so GESAMT must come before
	 * ZRABATT.
	 */
	private String gesamt;
	
	
	
	/**
	 * allItems and allTradeSettlementPayments are never cleared, so a second parse with the same
	 * instance would add to the first one's entries.
	 */
	public GDIXMLBelegContentHandler(final ZugFerdWriter ZFWriter) {
		this.ZFWriter = ZFWriter;
		this.LastValueParsed = "";
		this.Recipient = new Contact();
		this.OwnContact = new Contact();
		this.CurrentTradeSettlementPayment = new TradeSettlementPayment();
		this.allTradeSettlementPayments = new ArrayList<>();
		this.CurrentItem = null;
		this.CurrentProduct = null;
		this.NewBelegPos = false;
		this.NewBeleg = false;
		this.allItems = new ArrayList<>();
		this.isItemAllowance = false;
		this.isHeadAllowance = false;
		this.currentAllowance = null;
		this.printPosition = true;
		this.headAllowance = new Allowance();
		this.itemAllowances = new ArrayList<>();
		this.headAllowances = new ArrayList<>();
		this.textPositionen = new ArrayList<>();
		this.printPrice = true;
		this.isMandant = false;
		this.isKunden = false;
		this.isTextPosition = false;
	}
	
	@Override
	public void error(final SAXParseException e) throws SAXException {
		super.error(e);
	}
	
	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		super.characters(ch, start, length);

		// SAX may deliver one element's text in several calls, so only the first call after a
		// start tag replaces the buffer and later calls append. Text after an end tag, such as
		// whitespace before the parent's next child, is appended to the emptied buffer and removed
		// by the trim in endElement.
		if(this.isStartElement) {
			this.LastValueParsed = new String(ch, start, length);
			this.isStartElement = false;
		}else {this.LastValueParsed += new String(ch, start, length);}
	}
	
	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		this.LastValueParsed = this.LastValueParsed.trim();
		
		// Outside a position every tag goes to the header switch. Inside one, only the position
		// switch runs, so header tag names inside BelegPos are ignored.
		if (!this.NewBelegPos) {
		switch (qName) {
			case "ISOWAEHR":
				this.ZFWriter.setCurrency(this.LastValueParsed);
				break;
			case "BELEGNR":
				this.ZFWriter.setRechnungsNr(this.LastValueParsed);
				break;
			case "BESTELLNR":
				this.ZFWriter.setBestellNr(this.LastValueParsed);
				break;
			case "BELEGID":
				this.ZFWriter.setBelegID(this.LastValueParsed);
				break;
			case "BELEGDAT":
				this.ZFWriter.setIssueDate(Utils.FormatDate(this.LastValueParsed));
				break;
			case "LIEFERDAT":
				// An empty LIEFERDAT falls back to whatever issue date the writer holds, so
				// BELEGDAT must come before it to have an effect.
				if(!this.LastValueParsed.trim().equals("")) {
					this.ZFWriter.setDeliveryDate(Utils.FormatDate(this.LastValueParsed));
				}else this.ZFWriter.setDeliveryDate(this.ZFWriter.getIssueDate());
				break;
			case "FAELLIGDAT":
				this.ZFWriter.setDueDate(Utils.FormatDate(this.LastValueParsed));
				break;
			case "FILIALE_ORT":
				this.ZFWriter.setOwnLocation(this.LastValueParsed);
				break;
			case "FILIALE_NAME":
				this.ZFWriter.setOwnOrganisationName(this.LastValueParsed);
				break;
			case "FILIALE_STRASSE":
				this.ZFWriter.setOwnStreet(this.LastValueParsed);
				break;
			case "FILIALE_VERANTW":
				this.OwnContact.setName(this.LastValueParsed);
				break;
			case "FILIALE_MAIL":
				this.OwnContact.setEMail(this.LastValueParsed);
				break;
			case "FILIALE_PHONE":
				this.OwnContact.setPhone(this.LastValueParsed);
				break;
			case "SteuerNr":
				if (this.isMandant && !this.LastValueParsed.trim().isEmpty()) {
				this.ZFWriter.setOwnTaxID(this.LastValueParsed);
				}
				break;
			case "STEUERBER":
				this.ZFWriter.setSteuerBer(this.LastValueParsed);
				break;
			// UStIdNr in mixed case is the own VAT ID and USTIDNR in upper case is the
			// recipient's; both are skipped when blank, so an earlier non-blank value stays.
			case "UStIdNr":
				if(!this.LastValueParsed.trim().isEmpty()) {
				this.ZFWriter.setOwnVATID(this.LastValueParsed);
				}
				break;
			case "NAME1":
				this.Recipient.setName(this.LastValueParsed);
				break;
			case "STRASSE":
				this.Recipient.setStreet(this.LastValueParsed);
				break;
			case "PLZ":
				this.Recipient.setZIP(this.LastValueParsed);
				break;
			case "FILIALE_PLZ":
				this.ZFWriter.setOwnZIP(this.LastValueParsed);
				break;
			case "ORT":
				this.Recipient.setLocation(this.LastValueParsed);
				break;
			case "ISOA2LAND":
				this.Recipient.setCountry(this.LastValueParsed);
				break;
			case "USTIDNR":
				if(!this.LastValueParsed.trim().isEmpty()) {
					this.Recipient.setVATID(this.LastValueParsed);
				}
				break;
			case "KUNDENID":
				if (this.isKunden) { 
				this.Recipient.setID(this.LastValueParsed);
				}
				break;
			case "GLOBALID":
				if (this.isKunden) {
				this.Recipient.setGlobalID(this.LastValueParsed);
				}
				break;
			case "GLOBALIDSCHEMA":
				if (this.isKunden) {
				this.Recipient.setGlobalIDSchema(this.LastValueParsed);
				}
				break;
			case "LEITWEGID":
				this.ZFWriter.setReferenceNumber(this.LastValueParsed);
				break;
			case "ZAHLZIEL":		//Grunddaten |Zahlunginformationen
				this.ZFWriter.setPaymentTermDescription(this.LastValueParsed);
				break;
			// The payment code goes both to the writer and to the single payment entry that is
			// handed over in endDocument.
			case "ZAHLART":
				this.ZFWriter.setPaymentCode(this.LastValueParsed);
				this.CurrentTradeSettlementPayment.setOwnPaymentTypeCode(this.LastValueParsed);
				break;
			case "KZNETTO":
				this.ZFWriter.setKZNETTO(this.LastValueParsed);
				break;
			case "KDLIEFNR":
				if (this.isKunden) {
				this.ZFWriter.setOwnForeignOrganisationID(this.LastValueParsed);
				}
				break;
			case "ZAHLARTTEXT":
				this.CurrentTradeSettlementPayment.setOwnPaymentInfoText(this.LastValueParsed);
				break;
			case "FILIALE_GLN":
				this.ZFWriter.setOwnGLN(this.LastValueParsed);
				break;
			// Closing Mandant or Kunden ends the scope of the flagged tags above.
			case "Mandant":
				this.isMandant = false;
				break;
			case "Kunden":
				this.isKunden = false;
				break;
			case "FILIALE_BANKNAME":	// Bankdaten
				this.CurrentTradeSettlementPayment.setOwnBankName(this.LastValueParsed);
				break;
			case "FILIALE_IBAN":
				this.CurrentTradeSettlementPayment.setOwnIBAN(this.LastValueParsed);
				break;
			case "FILIALE_BIC":
				this.CurrentTradeSettlementPayment.setOwnBIC(this.LastValueParsed);
				break;
			case "BRUTTO":	//Belegsummen
				this.ZFWriter.setBrutto(Utils.FormatNumber(this.LastValueParsed));
				break;
			case "NETTO":
				this.ZFWriter.setNetto(Utils.FormatNumber(this.LastValueParsed));
				break;
			case "BEMERKUNG":
				this.ZFWriter.setSubjectNote(this.LastValueParsed.trim());
				break;
			// At Beleg end the collected header allowances and text positions are copied into
			// arrays for the writer and the lists are cleared; items are not handed over here but
			// in endDocument.
			case "Beleg":
				Allowance[] ZFHeadAllowances = new Allowance[headAllowances.size()];
				headAllowances.toArray(ZFHeadAllowances);
				ZFWriter.setZFAllowances(ZFHeadAllowances);
				
				TextPosition[] textPositionenArray = new TextPosition[textPositionen.size()];
				textPositionen.toArray(textPositionenArray);
				ZFWriter.setTextPositionen(textPositionenArray);
				textPositionen.clear();
				headAllowances.clear();
				
				this.NewBeleg = false;
				this.NewBelegPos = false;
				this.isItemAllowance = false;
				break;
		}
		} else {
			switch (qName) {
			case "POSNR":
				// Integer.valueOf throws NumberFormatException for empty or non-numeric text.
				// POSNR must precede KZDRUCK because text positions copy this number.
				this.CurrentItem.setPosNr(Integer.valueOf(this.LastValueParsed));
				break;
			case "MENGENEINH":
				this.CurrentProduct.setUnit(this.LastValueParsed);
				break;
			case "EANCODE":
				this.CurrentProduct.setGlobalID(this.LastValueParsed);
				break;
			case "KZDRUCK":
				this.kzDruck = this.LastValueParsed;
				// M keeps the position as an item but suppresses its price.
				this.printPrice = !this.kzDruck.equals("M");
				//		Textpositionen: T, C, t, P, E, S, A
				//		P: Positionsstart
				//		E: Positionsende
				//		S: Summenzeile
				//		A: Alternativer Artikel
				//		%: Kopfrabatt
				this.isTextPosition = this.kzDruck.equals("T") || this.kzDruck.equals("C") || this.kzDruck.equals("t") || this.kzDruck.equals("P") || this.kzDruck.equals("E") || this.kzDruck.equals("S") || this.kzDruck.equals("A");
				// % marks a header discount: it is not output as an item, and its GESAMT and
				// STEUERSATZ go to headAllowance.
				if(this.kzDruck.equals("%")) {
					this.isHeadAllowance = true;
					this.printPosition = false;
				}
				if(this.isTextPosition) {
					this.printPosition = false;
					// A text position takes the POSNR and is built from the prefix chosen here
					// plus pieces appended by later tags. Example: KZDRUCK A with ARTIKELNR 4711,
					// TEXT Schraube, MENGE 2, EPREIS 1.50 and GESAMT 3.00 in that order gives
					// "Alternativer Artikel: 4711 / Schraube  / Menge: 2 / EinzelPreis: 1.50 /
					// Gesamt: 3.00 ".
					this.textPosition.setPositionsNr(this.CurrentItem.getPosNr());
					this.textPosition.setText("");// Leerer Starttext, damit spätere Anhänge nicht mit null beginnen
					switch (this.kzDruck) {
					case "P":
						this.textPosition.setText("Positionsstart "); break;
					case "E":
						this.textPosition.setText("Positionsende "); break;
					case "S":
						this.textPosition.setText("Summenzeile "); break;
					case "A":
						this.textPosition.setText("Alternativer Artikel: "); break;
					}
				}
				break;
			case "ARTIKELNR":
				// The seller ID is set for every position; A, P and E positions also append it to
				// their text.
				this.CurrentProduct.setSellerAssignedID(this.LastValueParsed);
				if(this.kzDruck.equals("A")) {
					this.textPosition.setText(this.textPosition.getText() + this.LastValueParsed + " / ");
				}else if(this.kzDruck.equals("P") || this.kzDruck.equals("E")) {
					this.textPosition.setText(this.textPosition.getText() + this.LastValueParsed + " ");
				}
				break;
			case "TEXT":
				if(this.isTextPosition) {
					this.textPosition.setText(this.textPosition.getText() + this.LastValueParsed + " ");
				}else {
					// For a normal position TEXT becomes the product name, which RABATT, ZRABATT
					// and head discounts use as the allowance reason, so TEXT must come before
					// them.
					this.CurrentProduct.setName(this.LastValueParsed);
					this.CurrentProduct.setDescription("");// Leere Beschreibung statt null
				}
				break;
			case "MENGE":
				if(this.kzDruck.equals("E") || this.kzDruck.equals("A")) {	//E: Positionsende, A: Alternativartikel
				    this.textPosition.setText(this.textPosition.getText() + " / Menge: " + this.LastValueParsed + " / ");
				}
				// The quantity is parsed for every kind of position, text positions included.
				this.CurrentItem.setQuantity(Utils.FormatNumberToDecimal(this.LastValueParsed, 4));
				break;
			case "RABATT":
				// An empty or 0 discount creates nothing; otherwise the allowance is started here,
				// and its amount is set at GESAMT.
				if((!this.LastValueParsed.equals("")) && !this.LastValueParsed.equals("0")) {
					this.isItemAllowance = true;
					this.currentAllowance = new Allowance();
					this.currentAllowance.setReason(this.CurrentProduct.getName());
				}
				break;
			case "KZREVERSECHARGE":
				this.CurrentItem.setKzReverseCharge(this.LastValueParsed);
				break;
			case "EPREIS":
				if(this.kzDruck.equals("A")) { // A: Alternativtext
					this.textPosition.setText(this.textPosition.getText() + "EinzelPreis: " + this.LastValueParsed + " / ");
					}
				if (this.printPrice) {
					this.CurrentItem.setPrice(Utils.FormatNumber(this.LastValueParsed));
					}else this.CurrentItem.setPrice(Utils.FormatNumber("0"));
					break;
			case "GESAMT":
				this.gesamt = this.LastValueParsed;
				if(this.kzDruck.equals("E") || this.kzDruck.equals("A")) {
					this.textPosition.setText(this.textPosition.getText() + "Gesamt: " + this.LastValueParsed + " ");
					}
				// An item allowance is completed and stored only when the price is printed. A head
				// discount uses the absolute GESAMT, so a line total of -10 becomes an allowance
				// of 10.
				if(this.printPrice && this.isItemAllowance) {
					this.currentAllowance.setTotalAmount(Utils.calculateAllowance(this.CurrentItem, Utils.FormatNumber(this.LastValueParsed)));
					this.itemAllowances.add(this.currentAllowance);
				}else if (this.isHeadAllowance) {
					this.headAllowance.setReason(this.CurrentProduct.getName());
					this.headAllowance.setTotalAmount(
								Utils.FormatNumber(this.LastValueParsed).abs());
					this.headAllowances.add(this.headAllowance);
				}
				break;
			case "STEUERSATZ":
				// On a header discount the tax rate belongs to that allowance, not to the product.
				if(this.isHeadAllowance) {
					this.headAllowance.setTaxPercent(Utils.FormatNumber(this.LastValueParsed));
				}else {
					this.CurrentProduct.setVATPercent(Utils.FormatNumber(this.LastValueParsed));
				}
				break;
			// UNIT and MENGENEINH both set the unit; whichever comes last wins.
			case "UNIT":
				this.CurrentProduct.setUnit(this.LastValueParsed);
				break;
			case "KZNETTO":
				this.CurrentItem.setKZNetto(this.LastValueParsed);
				break;
			case "ZRABATT":
				// ZRABATT only acts when no allowance was started for this position. It computes
				// the amount at once from the stored GESAMT text, and its tax percent is
				// overwritten with the product VAT rate when BelegPos ends.
				if((!this.LastValueParsed.equals(""))  && !this.LastValueParsed.equals("0")&& !this.isItemAllowance) {
					this.isItemAllowance = true;
					this.currentAllowance = new Allowance();
					this.currentAllowance.setTaxPercent(Utils.FormatNumber(this.LastValueParsed));
					this.currentAllowance.setReason(this.CurrentProduct.getName());
					this.currentAllowance.setTotalAmount(Utils.calculateAllowance(this.CurrentItem, Utils.FormatNumber(this.gesamt)));
					this.itemAllowances.add(this.currentAllowance);
				}
				break;
			case "BelegPos":
				this.NewBelegPos = false;
				// Uses the tax category read from STEUERBER in the header, so that tag must appear
				// before the positions.
				this.CurrentProduct.setTaxCategoryCode(ZFWriter.getSteuerBer());
				this.CurrentItem.setProduct(this.CurrentProduct);
				// Every item allowance of this position gets the product's VAT rate, replacing any
				// rate set earlier.
				for(Allowance al : this.itemAllowances) {
					al.setTaxPercent(CurrentProduct.getVATPercent());
				}
				Allowance[] ZFItemAllowances = new Allowance[itemAllowances.size()];
				itemAllowances.toArray(ZFItemAllowances);
				CurrentItem.setItemAllowances(ZFItemAllowances);
				itemAllowances.clear();
				this.headAllowance = new Allowance();
				// Only regular positions become items; text positions go to textPositionen and
				// header discounts only to headAllowances. Then all per-position flags return to
				// their defaults.
				if(this.printPosition) {this.allItems.add(this.CurrentItem);}
				if(this.isTextPosition) {this.textPositionen.add(this.textPosition);}
				this.isItemAllowance = false;
				this.isHeadAllowance = false;
				this.printPrice = true;
				this.printPosition = true;
				this.isTextPosition=false;
				break;
		}
		}
		// Clears the buffer so that text following this end tag does not carry over into the next
		// element's value.
		this.LastValueParsed = "";
	}
	
	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Marks that the next characters call starts a new element text.
		this.isStartElement = true;
		
		switch (qName) {
			// Each position gets new Product, Item, TextPosition and Allowance objects, so nothing
			// stored for earlier positions is shared with the new one.
			case "BelegPos":
				this.NewBelegPos = true;
				this.CurrentProduct = new Product();
				this.CurrentItem = new Item();
				this.textPosition = new TextPosition();
				this.currentAllowance = new Allowance();
				break;
			// Beleg resets the position flag and objects but not textPosition, which is only
			// created per BelegPos.
			case "Beleg":
				this.NewBelegPos = false;
				this.NewBeleg = true;
				this.CurrentProduct = new Product();
				this.CurrentItem = new Item();
				this.currentAllowance = new Allowance();
				break;
			case "Mandant":
				this.isMandant = true;
				break;
			case "Kunden":
				this.isKunden = true;
				break;
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Hands over the recipient, the own contact, all kept items and one payment entry built
		// from the header bank and payment tags.
		this.ZFWriter.setRecipient(this.Recipient);
		this.ZFWriter.setOwnContact(this.OwnContact);
		Item[] ZFItems = new Item[this.allItems.size()];
		this.allItems.toArray(ZFItems);
		this.ZFWriter.setZFItems(ZFItems);
		this.allTradeSettlementPayments.add(this.CurrentTradeSettlementPayment);
		TradeSettlementPayment[] ZFTradeSettlements = new TradeSettlementPayment[this.allTradeSettlementPayments.size()];
		this.allTradeSettlementPayments.toArray(ZFTradeSettlements);
		this.ZFWriter.setTradeSettlementPayment(ZFTradeSettlements);
}
	
	@Override
	public void startDocument() throws SAXException {
		// Nothing is reset here; all state comes from the constructor.
		super.startDocument();
		
	}
}
