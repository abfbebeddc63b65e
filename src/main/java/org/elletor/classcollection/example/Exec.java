/*
 * Interactive console harness for the library. main loads the XML properties file named by the
 * first argument, asks on the console which test to run, and calls the one instance method whose
 * name matches the reply, ignoring case. The prop, ftp, lang and user tests read their settings
 * from that loaded handler; the others use values fixed in code or typed at the console. Most
 * tests write a start and a finish message through UtilsConsole, and an exception from any of them
 * ends in one fatal message and exit status 1. Paths such as tmp/... and etc/... are relative to
 * the working directory.
 */
package org.elletor.classcollection.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.elletor.classcollection.common.Constants;
import org.elletor.classcollection.common.ElletorFileFilter;
import org.elletor.classcollection.common.UtilsConsole;
import org.elletor.classcollection.common.UtilsFile;
import org.elletor.classcollection.common.UtilsTime;
import org.elletor.classcollection.common.exception.NotFoundException;
import org.elletor.classcollection.file.zip.ZipHandler;
import org.elletor.classcollection.language.AbstractLanguageHandler;
import org.elletor.classcollection.language.PropLanguageHandler;
import org.elletor.classcollection.loader.ClassAndLibLoader;
import org.elletor.classcollection.net.ftp.FtpClient;
import org.elletor.classcollection.net.ftp.FtpFile;
import org.elletor.classcollection.net.http.HttpClient;
import org.elletor.classcollection.net.mail.MailClient;
import org.elletor.classcollection.printer.Printer;
import org.elletor.classcollection.properties.AbstractPropHandler;
import org.elletor.classcollection.properties.PropGroup;
import org.elletor.classcollection.properties.PropRow;
import org.elletor.classcollection.properties.TempProp;
import org.elletor.classcollection.properties.XmlPropHandler;
import org.elletor.classcollection.security.crypto.DesStreamCrypto;
import org.elletor.classcollection.security.user.AbstractUserHandler;
import org.elletor.classcollection.security.user.PropUserHandler;
import org.elletor.classcollection.security.user.User;

/**
 *	THIS CLASS IS ONLY USED AT THE TESTS OF THE LIBRARY!!!
 * 
 */
public final class Exec {

	/**
	 * The private constructor keeps other classes from creating instances; main creates the one
	 * instance it uses to call the tests.
	 */
	private Exec(){}
		
	/**
	 * The properties file is loaded before the menu is shown, so a failure while loading it ends
	 * the run before any test is chosen, even a test that never reads the handler.
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public static void main(final String[] args) {
	     try {
	    	 //Check for param
		     if ( args.length == 0 ) {
		         // The missing argument is reported through the same catch as test failures, so it
		         // also produces the fatal message and exit status 1.
		         throw new NotFoundException("Need a properties file as input parameter (etc/exampleProp.xml)");
		     }
		     //Load the properties file given as parameter
		     AbstractPropHandler ph = new XmlPropHandler(args[0]);
		     //Run the tests
		     final Exec x = new Exec();
	    	 UtilsConsole.writeNiceString(Constants.INFO, "Select what to test (write what you want to test)\n"+
							    			 "     mail, prop, crypto, print, console, zip\n"+
							    			 "     jar, temp, ftp, lang, list\n"+
							    			 "     server, user, http, ip");
		     // The reply decides which test runs. Because each name is compared with
		     // equalsIgnoreCase, "ZIP" and "zip" select the same test. A reply that matches no
		     // name, including an empty one, reaches the final else, prints "Test not found", and
		     // lets main return normally.
		     String runThis = UtilsConsole.readNiceString();
		     if ( "mail".equalsIgnoreCase(runThis) ) {
		    	 x.testMail();
		     } else if ( "prop".equalsIgnoreCase(runThis) ) {
		    	 // Only the prop, ftp, lang and user branches pass the loaded handler on; the
		    	 // other tests ignore it.
		    	 x.testPropHandler(ph);
		     } else if ( "crypto".equalsIgnoreCase(runThis) ) {
		    	 x.testCrypto();
		     } else if ( "print".equalsIgnoreCase(runThis) ) {
		    	 x.testPrint();
		     } else if ( "console".equalsIgnoreCase(runThis) ) {
		    	 x.testConsole();
		     } else if ( "zip".equalsIgnoreCase(runThis) ) {
		    	 x.testZip();
		     } else if ( "jar".equalsIgnoreCase(runThis) ) {
		    	 x.testJar();
		     } else if ( "lib".equalsIgnoreCase(runThis) ) {
		    	 x.testLib();
		     } else if ( "temp".equalsIgnoreCase(runThis) ) {
		    	 x.testTemp();
		     } else if ( "ftp".equalsIgnoreCase(runThis) ) {
		    	 x.testFtp(ph);
		     } else if ( "lang".equalsIgnoreCase(runThis) ) {
		    	 x.testLang(ph);
		     } else if ( "list".equalsIgnoreCase(runThis) ) {
		    	 x.listFiles();
		     } else if ( "server".equalsIgnoreCase(runThis) ) {
		    	 x.testServer();
		     } else if ( "user".equalsIgnoreCase(runThis) ) {
		    	 x.testUser(ph);
		     } else if ( "http".equalsIgnoreCase(runThis) ) {
		    	 x.testHttp();
		     } else if ( "ip".equalsIgnoreCase(runThis) ) {
		    	 x.testIp();
		     }  else {
		    	 UtilsConsole.writeNiceString(Constants.ERROR, "Test not found");
		     }
		} catch (Exception e) {
			// Every exception from loading or from a test lands here, so a failed run always ends
			// with exit status 1, while a finished or unmatched run simply returns.
			UtilsConsole.writeNiceString(Constants.FATAL, "Error on execute test", e);
			System.exit(1);
		}
	}

	/**
	 * List .avi and .mpg files in a directory
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void listFiles() throws Exception {
		UtilsConsole.writeNiceString(Constants.INFO, "Start list files in directory");
		String directory = UtilsConsole.readNiceString("Directory to list");
		List<String> endsWith = new ArrayList<String>();
		endsWith.add(".avi");
		endsWith.add(".mpg");
		// The names in endsWith are handed to the filter together with the positional flags. The
		// listing below is therefore limited to names ending in .avi or .mpg, as the method's
		// description states.
		ElletorFileFilter filter = new ElletorFileFilter(true, false, false, endsWith, null);
		List<File> l = UtilsFile.getFileListing(new File(directory), true, -1, true, filter);
		StringBuilder sb = new StringBuilder();
		// Each entry gets a five-space indent and a tag chosen by isFile. Anything that is not a
		// regular file is tagged <DIR>. For example, a file movie.avi becomes the line "
		// <FILE>  movie.avi".
		for (File f : l) {
			sb.append("     ");
			if ( f.isFile() ) {
				sb.append("<FILE>  ");
			} else {
				sb.append("<DIR>   ");
			}
			sb.append(f.getName());
			sb.append('\n');
		}
		UtilsConsole.writeNiceString(Constants.INFO, "The list:\n"+sb.toString());
		UtilsConsole.writeNiceString(Constants.INFO, "Finish list files in directory");
	}
	
	/**
	 * Test the mail
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void testMail() throws Exception {
		UtilsConsole.writeNiceString(Constants.INFO, "Start send mail");
		
		// The server, both addresses, the subject and the text are fixed in code. Only the
		// recipient address is checked. An address that fails the check skips sending and prints
		// "Invalide mail" without throwing.
		String server = "smtp.bredband.net";
		//Who to send the mail to
		String toAddress =  "to.mail@address.example";
	    //make the sender
	    String fromAddress = "from.mail@address.example";
	    //The subject
	    String subject = "A test";
	    //The text
	    String text = "This is a test";
		
	    //Check if it a propper mail address
	    if ( MailClient.isMailAddress(toAddress, true) ) {
	    	//Send the mail
			MailClient mail = new MailClient(server);
			// A failure to send throws out to main's handler, so "Finish Send mail" appears only
			// after sendMail has returned.
			mail.sendMail(fromAddress, toAddress, subject,text);
			UtilsConsole.writeNiceString(Constants.INFO, "Finish Send mail");
	    } else {
	    	UtilsConsole.writeNiceString(Constants.INFO, "Invalide mail");
	    }
	}

	/**
	 * Test of property handler
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void testPropHandler(AbstractPropHandler ph) throws Exception {
		UtilsConsole.writeNiceString(Constants.INFO, "Start propHandler test");
		PropGroup root = ph.getRootPropGroup().getGroup("propHandler");
		// The variable is set before propHandler.aColor is read, so the printed value is taken
		// after color already exists in the handler.
		ph.setVariable("color", "red");
		UtilsConsole.writeNiceString(Constants.INFO, ph.getProp("propHandler.aColor").getValue());
		// The current time replaces aTime in the propHandler group before save is called, so the
		// saved state includes the new time and changes on every run.
		root.getProp("aTime").setValue(UtilsTime.getTime());
		ph.save();
		// The two lists are read in different shapes. Each row of aList prints its own value,
		// while each row of aList2 prints the value of its rowProp property.
		for ( PropRow r :  root.getList("aList").getRows() ) {
			UtilsConsole.writeNiceString(Constants.INFO, r.getValue() );
		}
		for ( PropRow r :  root.getList("aList2").getRows() ) {
			UtilsConsole.writeNiceString(Constants.INFO, r.getPropValue("rowProp") );
		}
		UtilsConsole.writeNiceString(Constants.INFO, "Finish propHandler test");
	}
	
	/**
	 * Test of crypto
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void testCrypto() throws Exception {
		UtilsConsole.writeNiceString(Constants.INFO, "Start Crypto test");
		// tmp/in.txt must exist. It is encrypted into tmp/crypt.txt and then decrypted into
		// tmp/out.txt with the same DesStreamCrypto instance and key, so comparing out.txt with
		// in.txt shows whether the round trip restores the input.
		String in = "tmp/in.txt";
		String crypt = "tmp/crypt.txt";
		String out = "tmp/out.txt";
		DesStreamCrypto c = new DesStreamCrypto("12345");
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			inStream = new FileInputStream(in);
			outStream = new FileOutputStream(crypt);
			c.encrypt(inStream, outStream);
		} finally {
			try {
				// If closing the input throws, the catch still closes the output stream. A stream
				// that could not be opened is null, so the error of its opening is the one thrown.
				if (inStream != null) inStream.close();
				if (outStream != null) outStream.close();
			} catch (Exception ee) {
				if (outStream != null) outStream.close();
			}
		}
		 // The decrypt pass opens crypt.txt only after the first finally has closed the stream
		 // that wrote it, so it reads the complete encrypted output.
		 InputStream inStream2 = null;
			OutputStream outStream2 = null;
			try {
				inStream2 = new FileInputStream(crypt);
				outStream2 = new FileOutputStream(out);
				c.decrypt(inStream2, outStream2);
			} finally {
				try {
					if (inStream2 != null) inStream2.close();
					if (outStream2 != null) outStream2.close();
				} catch (Exception ee) {
					if (outStream2 != null) outStream2.close();
				}
			}
		UtilsConsole.writeNiceString(Constants.INFO, "Finish Crypto test");
	}
	
	/**
	 * Test of printer
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void testPrint() throws Exception {
		UtilsConsole.writeNiceString(Constants.INFO, "Start print test");
		String text = "A test";
		// The text goes to whatever getDefaultPrinter returns; any error from finding the printer
		// or printing propagates to main.
		Printer p = Printer.getDefaultPrinter();
		p.printText(text);
		UtilsConsole.writeNiceString(Constants.INFO, "Finish print test");
	}
	
	/**
	 * Test of console input
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void testConsole() throws Exception {
		UtilsConsole.writeNiceString(Constants.INFO, "Start console test");
		String line = UtilsConsole.readNiceString("Input a value?");
		UtilsConsole.writeNiceString(Constants.INFO, "The line: "+line);
	}

	/**
	 * Test of zip handler
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void testZip() throws Exception {
		UtilsConsole.writeNiceString(Constants.INFO, "Start ZIP test");
		String in = "tmp/inDir";
		String zip = "tmp/file.zip";
		String out = "tmp/outDir";
		// tmp/inDir is packed into tmp/file.zip, and that archive is then unpacked into
		// tmp/outDir, so after the run the output directory can be compared with the input
		// directory.
		ZipHandler zipH = new ZipHandler();
		zipH.createAndAddToZip(new File(zip), new File(in));
		zipH.extractFromZip(new File(zip), new File(out));
		UtilsConsole.writeNiceString(Constants.INFO, "Finish ZIP test");
	}

	
	
	
	/**
	 * Test loading of jar files
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void testJar() throws Exception {
		UtilsConsole.writeNiceString(Constants.INFO, "Start load JAR test");
		
		UtilsConsole.writeNiceString(Constants.INFO, "Input directory to load jars from?");
		// readLine takes no prompt, so the question is written as a separate INFO message first.
		String line = UtilsConsole.readLine();
		File directory = new File(line);
		//Instantiate the class for load the files
		ClassAndLibLoader call = new ClassAndLibLoader();
		//accept .jar files
		List<String> endsWith = new ArrayList<String>();
		endsWith.add(".jar");
		//Make the filter
		ElletorFileFilter filter = new ElletorFileFilter(true, false, false, endsWith, null);
		//Make file list and load files
		List<File> l = UtilsFile.getFileListing(directory, true, -1, true, filter);
		// Every matched jar goes to the same ClassAndLibLoader in listing order. Its name is
		// printed only after loadJarFile returns, so the last name shown is the last jar loaded
		// without an exception.
		for (File f : l) {
			call.loadJarFile(f);
			UtilsConsole.writeNiceString(Constants.INFO, f.getName());
		}
		
		UtilsConsole.writeNiceString(Constants.INFO, "Finish load JAR test");
	}
	
	/**
	 * Test setting of the library directory
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void testLib() throws Exception {
		UtilsConsole.writeNiceString(Constants.INFO, "Start load library test");
		
	   
		UtilsConsole.writeNiceString(Constants.INFO, "Input library path?");
		String line = UtilsConsole.readLine();
		File directory = new File(line);
		//Instantiate the class for load
		ClassAndLibLoader call = new ClassAndLibLoader();
		// The loader lives only inside this method and nothing is loaded afterwards, so the test
		// only shows whether setLibraryDirectory accepts the typed path without throwing.
		call.setLibraryDirectory(directory);
		
		
		UtilsConsole.writeNiceString(Constants.INFO, "Finish library JAR test");
	}
	
	/**
	 * Test of temp properties
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void testTemp() throws Exception {
		UtilsConsole.writeNiceString(Constants.INFO, "Start temp test");
		//Variable
		String name = "aTempVariableName";
		//What to do
		UtilsConsole.writeNiceString(Constants.INFO, "Set or get value (set/get)");
		// A program run performs only one test, and each call creates a new TempProp. Reading back
		// a value stored by "set" therefore takes a second run that answers "get", and it shows
		// the value only if TempProp keeps it beyond the first process.
		String line = UtilsConsole.readLine();
		//Crete the handler
		TempProp tp = new TempProp(); 
		if ( "set".equalsIgnoreCase(line) ) {
			String value = UtilsTime.getTime();
			UtilsConsole.writeNiceString(Constants.INFO, "SET aTempVariableName="+value);
			tp.setTempProperty("aTempVariableName", value);
		} else if ( "get".equalsIgnoreCase(line) ) {
			String value = tp.getTempProperty("aTempVariableName");
			UtilsConsole.writeNiceString(Constants.INFO, "GET aTempVariableName="+value);
		} else {
			UtilsConsole.writeNiceString(Constants.INFO, "Must enter set or get");
		}
	}
	
	/**
	 * Test ftp
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void testFtp(AbstractPropHandler ph) throws Exception {
		UtilsConsole.writeNiceString(Constants.INFO, "Start ftp test");
		
		String server = ph.getPropValue("ftp.server");
		String user = "ftpuser";
		String password = "FTP_PASSWORD";
		// The server comes from the properties, the credentials are fixed in code. put, get and list
		// run in this order, and the first failure throws and skips the rest.
		FtpClient ftp = new FtpClient(server, user, password);
		//put
		ftp.putFile("localFileToSend", "ftpRemoteFile");
		//get
		ftp.getFile("localFileToCreate", "ftpRemoteFileToReceive");
		//list
		List<FtpFile> list = ftp.listFiles("ftpRemoteDirectoryToList");
		// Each remote entry is tagged [DIR] or [FILE] according to isDirectory, followed by its
		// name.
		for (FtpFile p : list) {
			if ( p.isDirectory() ) {
				UtilsConsole.writeNiceString(Constants.INFO, "[DIR]  "+p.getName());
			} else {
				UtilsConsole.writeNiceString(Constants.INFO, "[FILE] "+p.getName());
			}
		}
		
		UtilsConsole.writeNiceString(Constants.INFO, "Finish ftp test");
	}
	
	/**
	 * Test of Language
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void testLang(AbstractPropHandler ph) throws Exception {
		UtilsConsole.writeNiceString(Constants.INFO, "Start language test");
		
		// The handler takes its texts from the languages part of the loaded properties. The same
		// group and key ("other", "aText") are looked up after each language switch, so the two
		// printed lines differ only by the current language.
		AbstractLanguageHandler lh = new PropLanguageHandler(ph, "languages");
		
		lh.setCurrentLanguage("swedish");
		UtilsConsole.writeNiceString(Constants.INFO, "In swedish: "+lh.getText("other", "aText"));
		lh.setCurrentLanguage("english");
		UtilsConsole.writeNiceString(Constants.INFO, "In english: "+lh.getText("other", "aText"));

		
		
		UtilsConsole.writeNiceString(Constants.INFO, "Finish language test");
	}
	
	/**
	 * Test of AbstractUserHandler
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void testUser(AbstractPropHandler ph) throws Exception {
		UtilsConsole.writeNiceString(Constants.INFO, "Start user test");
		
		// Users are read from the agroup.security part of the loaded properties.
		AbstractUserHandler uh = new PropUserHandler(ph, "agroup.security");
		UtilsConsole.writeNiceString(Constants.INFO, "Has user elletor: "+uh.hasUser("elletor"));

		// Everything after this check runs only when a user elletor is defined; otherwise only the
		// hasUser line is printed.
		if ( uh.hasUser("elletor") ) {
			//Get the user
			User u = uh.getUser("elletor");
			//User name
			UtilsConsole.writeNiceString(Constants.INFO, "User name: "+u.getName());
			//Check password
			UtilsConsole.writeNiceString(Constants.INFO, "Is password aaa: "+u.checkPassword("aaa"));
			// Two passwords and two resource names are tried on the same user, so the output shows
			// one true/false result for each against the stored settings.
			UtilsConsole.writeNiceString(Constants.INFO, "Is password muu: "+u.checkPassword("muu"));
			//Has access
			UtilsConsole.writeNiceString(Constants.INFO, "Has access for resource 'apa': "+u.hasAccess("apa"));
			UtilsConsole.writeNiceString(Constants.INFO, "Has access for resource 'testResource': "+u.hasAccess("testResource"));
		}
		
		
		UtilsConsole.writeNiceString(Constants.INFO, "Finish user test");
	}
	
	/**
	 * Test the server
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void testServer() throws Exception {
		UtilsConsole.writeNiceString(Constants.INFO, "Start ElletorServer test");
        	
    	// Relative to the working directory, like the other files of the tests.
    	File settingsFilePath = new File("etc/exampleSocketServerSettings.xml");
        
		// The server is started from the settings file. The one-second sleep gives it time to come
		// up before a command is sent to the application named TestSocketServer.
		org.elletor.classcollection.server.Exec.startupServer(settingsFilePath, "elletor", "start");
		
		
		Thread.sleep(1000);
		
		String com = UtilsConsole.readNiceString("Enter command to send to server");
		// The typed command is sent to the application as entered, and its reply is printed as an
		// ECHO message.
		String answer = org.elletor.classcollection.server.Exec.getApplication("TestSocketServer").sendCommand(com);
		UtilsConsole.writeNiceString(Constants.ECHO, answer);
		
		// The server keeps running until enter is pressed, and only then is shutdownServer called.
		UtilsConsole.readNiceString("Press enter to stop server");

		
		//Stop the server
		org.elletor.classcollection.server.Exec.shutdownServer();
		
		UtilsConsole.writeNiceString(Constants.INFO, "Finish ElletorServer test");
	}
	
	/**
	 * Print the external IP
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void testIp() throws Exception {
		HttpClient client = new HttpClient();
		// The output is whatever string getExternalIp returns, with no start or finish messages
		// around it.
		UtilsConsole.writeNiceString(Constants.INFO, client.getExternalIp());
	}
	
	/**
	 * Test http get
	 */
	@SuppressWarnings("PMD.SystemPrintln")
	public void testHttp() throws Exception {
		//Make the client
		HttpClient client = new HttpClient();
		//Get the URL
		String address =  UtilsConsole.readNiceString("Enter http address");
		// Use the get method
		UtilsConsole.writeNiceString(Constants.INFO, "The response:\n"+client.httpGet(new URL(address), null));
	}
}
