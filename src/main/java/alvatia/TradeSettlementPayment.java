/*
 * Maps the seller's payment fields of the Beleg onto Mustang's BankDetails: each setOwn setter
 * passes its value to the matching BankDetails setter, except the bank name, which is kept in a
 * field of its own.
 */
package alvatia;

import org.mustangproject.BankDetails;

/**
 * The seller's bank account and payment means, on Mustang's BankDetails.
 */
class TradeSettlementPayment extends BankDetails {
	
	private String OwnBankName;
	
	public void setOwnPaymentTypeCode(String Value) {
		this.setPaymentMeansCode(Value);
	}
	
	public void setOwnPaymentInfoText(String Value) {
		this.setPaymentMeansInformation(Value);
	}
	
	public void setOwnIBAN(String Value) {
		this.setIBAN(Value);
	}
	
	public void setOwnBIC(String Value) {
		this.setBIC(Value);
	}
	
	public void setOwnBankName(String Value) {
		this.OwnBankName = Value;
	}
}
