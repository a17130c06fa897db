package alvatia;

import org.mustangproject.SchemedID;

/**
 * The article of a position, on Mustang's Product.
 */
class Product extends org.mustangproject.Product {
	
	/**
	 * The EAN code, as a GTIN (scheme 0160).
	 */
	public void setGlobalID(String EAN) {
		this.addGlobalID(new SchemedID("0160", EAN));
	}
}
