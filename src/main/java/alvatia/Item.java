package alvatia;

import java.util.ArrayList;
import java.util.List;

/**
 * A position of the Beleg, on Mustang's Item. POSNR is the line ID.
 */
class Item extends org.mustangproject.Item {
	
	private String KzReverseCharge;
	private String KZNetto;
	
	public void setPosNr(Integer PosNr) {
		this.setId(PosNr.toString());
	}
	
	public Integer getPosNr() {
		return Integer.valueOf(this.getId());
	}
	
	public void setItemAllowances(Allowance[] Allowances) {
		this.allowances = new ArrayList<>(List.of(Allowances));
	}
	
	public void setKzReverseCharge(String Value) {
		this.KzReverseCharge = Value;
	}
	
	public void setKZNetto(String Value) {
		this.KZNetto = Value;
	}
}
