package org.elletor.classcollection.printer;

import java.io.ByteArrayInputStream;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

import org.elletor.classcollection.common.Utils;
import org.elletor.classcollection.common.exception.NotFoundException;

/**
 * Print on a printer of the system through javax.print
 */
public final class Printer {

	private final transient PrintService service;

	private Printer(PrintService aService) {
		service = aService;
	}

	/**
	 * @return The default printer of the system
	 * @throws NotFoundException If the system has no default printer
	 */
	public static Printer getDefaultPrinter() throws NotFoundException {
		PrintService ps = PrintServiceLookup.lookupDefaultPrintService();
		if (ps == null) {
			throw new NotFoundException("No default printer found");
		}
		return new Printer(ps);
	}

	/**
	 * Print a text
	 * @param text The text
	 * @throws PrintException If the printer refuses the job
	 */
	public void printText(String text) throws PrintException {
		// The printing system detects the type of the bytes, plain text here.
		Doc doc = new SimpleDoc(new ByteArrayInputStream(text.getBytes(Utils.getCharset())), DocFlavor.INPUT_STREAM.AUTOSENSE, null);
		DocPrintJob job = service.createPrintJob();
		job.print(doc, null);
	}
}
