package alvatia;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

/**
 * Start: reads a Beleg XML and writes the ZUGFeRD PDF from the invoice PDF.
 */
public class Main {
	
	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("Usage: alvatia.Main <Beleg.xml> <Rechnung.pdf> <ZUGFeRD.pdf>");
			System.exit(2);
		}
		ZugFerdWriter ZFWriter = new ZugFerdWriter();
		SAXParserFactory.newInstance().newSAXParser().parse(new File(args[0]), new GDIXMLBelegContentHandler(ZFWriter));
		ZFWriter.write(args[1], args[2]);
	}
}
