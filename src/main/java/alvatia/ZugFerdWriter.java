/*
 * Collects one invoice as a mutable bean. While it parses a Beleg, a SAX content handler calls the
 * setters. Then write hands this object to Mustang's ZUGFeRDExporterFromA3, which reads it back
 * through the IExportableTransaction getters, so every setter must run before write. The seller's
 * values go straight into the one TradeParty, Sender. The other values wait in fields until the
 * exporter asks for them. Text positions reach the invoice as notes, head discounts as allowances
 * and bank accounts as trade settlements.
 */
package alvatia;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import org.mustangproject.ReferencedDocument;
import org.mustangproject.SchemedID;
import org.mustangproject.TradeParty;
import org.mustangproject.ZUGFeRD.IExportableTransaction;
import org.mustangproject.ZUGFeRD.IReferencedDocument;
import org.mustangproject.ZUGFeRD.IZUGFeRDAllowanceCharge;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableItem;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableTradeParty;
import org.mustangproject.ZUGFeRD.IZUGFeRDTradeSettlement;
import org.mustangproject.ZUGFeRD.TextPosition;
import org.mustangproject.ZUGFeRD.ZUGFeRDExporterFromA3;

/**
 * The invoice that GDIXMLBelegContentHandler fills from a Beleg XML. Mustang reads it through
 * IExportableTransaction and write embeds its EN 16931 XML into the invoice PDF. The seller's
 * values go to a TradeParty in Germany, as the Beleg names no country for its branch.
 */
public class ZugFerdWriter implements IExportableTransaction {
	
	/**
	 * Final and filled in place: the setOwn methods change this object and never replace it, so
	 * getSender returns the same party the handler built up.
	 */
	private final TradeParty Sender = new TradeParty().setCountry("DE");
	/**
	 * Kept as the project's Contact and returned unchanged by getRecipient as an
	 * IZUGFeRDExportableTradeParty, so Contact must implement that interface.
	 */
	private Contact Recipient;
	private String RechnungsNr;
	private String BestellNr;
	private String BelegID;
	private String Currency;
	private String ReferenceNumber;
	private String PaymentTermDescription;
	private String PaymentCode;
	private String SubjectNote;
	private String SteuerBer;
	private String KZNETTO;
	private Date IssueDate;
	private Date DeliveryDate;
	private Date DueDate;
	private BigDecimal Brutto;
	private BigDecimal Netto;
	/**
	 * The arrays are stored and returned as the same references, and a null array reaches the
	 * exporter as null.
	 */
	private Item[] ZFItems;
	private Allowance[] ZFAllowances;
	private TextPosition[] TextPositionen;
	private TradeSettlementPayment[] TradeSettlementPayments;
	
	/**
	 * Writes the ZUGFeRD PDF (profile EN 16931) to PdfOut from the invoice PDF PdfIn, which need
	 * not be PDF/A.
	 */
	public void write(String PdfIn, String PdfOut) throws IOException {
		// The chain sets the EN 16931 profile and allows a PDF that fails PDF/A checks. load reads
		// PdfIn at this point, so a missing or unreadable input fails here, before any output
		// exists.
		ZUGFeRDExporterFromA3 Exporter = new ZUGFeRDExporterFromA3().setProfile("EN16931").ignorePDFAErrors().load(PdfIn);
		// From this call on, the exporter reads the invoice through this object's getters, so the
		// handler must be finished by now.
		Exporter.setTransaction(this);
		// PdfOut is written only here, so an exception during parsing in Main leaves no output
		// file behind.
		Exporter.export(PdfOut);
	}
	
	public void setRechnungsNr(String Value) {
		this.RechnungsNr = Value;
	}
	
	@Override
	public String getNumber() {
		return RechnungsNr;
	}
	
	public void setBestellNr(String Value) {
		this.BestellNr = Value;
	}
	
	@Override
	public IReferencedDocument getBuyerOrderReferencedDocument() {
		// With no order number this returns null instead of a ReferencedDocument. An empty string
		// is not null, so it still yields a reference.
		return BestellNr == null ? null : new ReferencedDocument(BestellNr);
	}
	
	public void setBelegID(String Value) {
		this.BelegID = Value;
	}
	
	public void setCurrency(String Value) {
		this.Currency = Value;
	}
	
	@Override
	public String getCurrency() {
		return Currency;
	}
	
	public void setIssueDate(Date Value) {
		this.IssueDate = Value;
	}
	
	@Override
	public Date getIssueDate() {
		return IssueDate;
	}
	
	public void setDeliveryDate(Date Value) {
		this.DeliveryDate = Value;
	}
	
	@Override
	public Date getDeliveryDate() {
		return DeliveryDate;
	}
	
	public void setDueDate(Date Value) {
		this.DueDate = Value;
	}
	
	@Override
	public Date getDueDate() {
		return DueDate;
	}
	
	public void setReferenceNumber(String Value) {
		this.ReferenceNumber = Value;
	}
	
	@Override
	public String getReferenceNumber() {
		return ReferenceNumber;
	}
	
	public void setPaymentTermDescription(String Value) {
		this.PaymentTermDescription = Value;
	}
	
	@Override
	public String getPaymentTermDescription() {
		return PaymentTermDescription;
	}
	
	public void setPaymentCode(String Value) {
		this.PaymentCode = Value;
	}
	
	public void setKZNETTO(String Value) {
		this.KZNETTO = Value;
	}
	
	public void setBrutto(BigDecimal Value) {
		this.Brutto = Value;
	}
	
	public void setNetto(BigDecimal Value) {
		this.Netto = Value;
	}
	
	/**
	 * BEMERKUNG, written as a note of the invoice.
	 */
	public void setSubjectNote(String Value) {
		this.SubjectNote = Value;
	}
	
	@Override
	public String getSubjectNote() {
		return SubjectNote;
	}
	
	public void setSteuerBer(String Value) {
		this.SteuerBer = Value;
	}
	
	public String getSteuerBer() {
		return SteuerBer;
	}
	
	public void setOwnOrganisationName(String Value) {
		this.Sender.setName(Value);
	}
	
	public void setOwnStreet(String Value) {
		this.Sender.setStreet(Value);
	}
	
	public void setOwnZIP(String Value) {
		this.Sender.setZIP(Value);
	}
	
	public void setOwnLocation(String Value) {
		this.Sender.setLocation(Value);
	}
	
	public void setOwnTaxID(String Value) {
		this.Sender.addTaxID(Value);
	}
	
	public void setOwnVATID(String Value) {
		this.Sender.addVATID(Value);
	}
	
	/**
	 * The seller's GLN (scheme 0088).
	 */
	public void setOwnGLN(String Value) {
		this.Sender.addGlobalID(new SchemedID("0088", Value));
	}
	
	public void setOwnForeignOrganisationID(String Value) {
		// The tests show the handler fills this from KDLIEFNR inside Kunden, so the seller's ID is
		// the number under which the buyer knows the seller.
		this.Sender.setID(Value);
	}
	
	public void setOwnContact(Contact Own) {
		// Only the name, phone and e-mail of Own are copied into a new Mustang Contact. A null Own
		// throws NullPointerException here.
		this.Sender.setContact(new org.mustangproject.Contact(Own.getName(), Own.getPhone(), Own.getEMail()));
	}
	
	@Override
	public IZUGFeRDExportableTradeParty getSender() {
		return Sender;
	}
	
	public void setRecipient(Contact Value) {
		this.Recipient = Value;
	}
	
	@Override
	public IZUGFeRDExportableTradeParty getRecipient() {
		return Recipient;
	}
	
	public void setZFItems(Item[] Value) {
		this.ZFItems = Value;
	}
	
	@Override
	public IZUGFeRDExportableItem[] getZFItems() {
		return ZFItems;
	}
	
	public void setZFAllowances(Allowance[] Value) {
		this.ZFAllowances = Value;
	}
	
	@Override
	public IZUGFeRDAllowanceCharge[] getZFAllowances() {
		return ZFAllowances;
	}
	
	public void setTradeSettlementPayment(TradeSettlementPayment[] Value) {
		this.TradeSettlementPayments = Value;
	}
	
	@Override
	public IZUGFeRDTradeSettlement[] getTradeSettlement() {
		return TradeSettlementPayments;
	}
	
	public void setTextPositionen(TextPosition[] Value) {
		this.TextPositionen = Value;
	}
	
	/**
	 * The text positions, in order, each as its position number and text.
	 */
	@Override
	public String[] getNotes() {
		// Each note is the position number, a space and the text, with only the outer spaces
		// trimmed. Position 5 with text "Positionsende G1 Gruppe  / Menge: 1 / Gesamt: 50.00"
		// keeps its inner double space. A null array gives null, not an empty array.
		return TextPositionen == null ? null : Arrays.stream(TextPositionen).map(tp -> (tp.getPositionsNr() + " " + tp.getText()).trim()).toArray(String[]::new);
	}
}
