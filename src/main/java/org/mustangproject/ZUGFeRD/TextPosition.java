package org.mustangproject.ZUGFeRD;

/**
 * A text position of the Beleg (KZDRUCK T, C, t, P, E, S or A): its position number and text,
 * written as a note of the invoice.
 */
public class TextPosition {
	
	private Integer PositionsNr;
	private String Text;
	
	public Integer getPositionsNr() {
		return PositionsNr;
	}
	
	public void setPositionsNr(Integer PositionsNr) {
		this.PositionsNr = PositionsNr;
	}
	
	public String getText() {
		return Text;
	}
	
	public void setText(String Text) {
		this.Text = Text;
	}
}
