/*
 * Standalone entry point that fetches one fixed web page with HttpClient and writes the response
 * to the console. Any failure prints an error and exits with status 1.
 */
package org.elletor.classcollection.example;

import java.net.URL;

import org.elletor.classcollection.common.Constants;
import org.elletor.classcollection.common.UtilsConsole;
import org.elletor.classcollection.net.http.HttpClient;

/**
 *	THIS CLASS IS ONLY USED AT THE TESTS OF THE LIBRARY!!!
 * 
 */
public final class ExecTest {

	private ExecTest(){}
		
	public static void main(final String[] args) {
		try {
			HttpClient cli = new HttpClient();
			UtilsConsole.write(cli.httpGet(new URL("http://www.gatufesten.se/artister/alla-artister/jerry-williams/"), null));
			
		} catch (Exception e) {
			UtilsConsole.writeNiceString(Constants.ERROR, "System could not start, probably wrong properties", e);
			System.exit(1);
		}
	}

}
