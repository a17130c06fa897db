package alvatia;

import org.mustangproject.ZUGFeRD.IZUGFeRDExportableContact;
import org.mustangproject.ZUGFeRD.IZUGFeRDExportableTradeParty;

/**
 * Plain holder for the contact fields the Mustang exporter reads through
 * IZUGFeRDExportableContact, and for a trade party (the invoice's buyer) through
 * IZUGFeRDExportableTradeParty. Each getter returns exactly what its setter stored, or null if that
 * setter was never called.
 */
class Contact implements IZUGFeRDExportableContact, IZUGFeRDExportableTradeParty{
		//This Class ist just for Ease of Use. This Class implements the IZUGFeRD Interfaces
		private String Name;
		private String ZIP;
		private String VATID;
		private String Country;
		private String Location;
		private String Street;
		private String GlobalID;
		private String ID;
		private String GlobalIDSchema;
		private String Phone;
		private String Mail;
		
		@Override
		public String getPhone() {
			return Phone;
		}
		
		public void setPhone(String Phone) {
			this.Phone = Phone;
		}
		
		@Override
		public String getEMail() {
			return Mail;
		}
		
		/**
		 * The value is stored in Mail and read back through getEMail.
		 */
		public void setEMail(String Mail) {
			this.Mail = Mail;
		}
		
		
		public void setName(String Name) {
			this.Name = Name;
		}
		
		@Override
		public String getName() {
			return Name;
		}
		
		public void setZIP(String ZIP) {
			this.ZIP = ZIP;
		}
		
		@Override
		public String getZIP() {
			return ZIP;
		}
		
		public void setCountry(String Country) {
			this.Country = Country;
		}
		
		@Override
		public String getCountry() {
			return Country;
		}
		
		public void setLocation(String Location) {
			this.Location = Location;
		}
		
		@Override
		public String getLocation() {
			return Location;
		}
		
		public void setStreet(String Street) {
			this.Street = Street;
		}
		
		@Override
		public String getStreet() {
			return Street;
		}
		
		public void setVATID(String VATID) {
			this.VATID = VATID;
		}
		
		@Override
		public String getVATID() {
			return VATID;
		}
		
		@Override
		public String getGlobalID() {
			return GlobalID;
		}
		
		public void setGlobalID(String Value) {
			this.GlobalID = Value;
		}
		
		/**
		 * The interface getter is named getGlobalIDScheme, but its value is set through
		 * setGlobalIDSchema.
		 */
		@Override
		public String getGlobalIDScheme() {
			return GlobalIDSchema;
		}
		
		public void setGlobalIDSchema(String Value) {
			this.GlobalIDSchema = Value;
		}
		
		@Override
		public String getID() {
			return ID;
		}
		
		public void setID(String Value) {
			this.ID = Value;
		}
		
		/**
		 * Both interfaces have this getter; the Beleg holds no additional address.
		 */
		@Override
		public String getAdditionalAddress() {
			return null;
		}
		

	}
