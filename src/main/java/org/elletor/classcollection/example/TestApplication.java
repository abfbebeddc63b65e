package org.elletor.classcollection.example;

import org.elletor.classcollection.common.Constants;
import org.elletor.classcollection.properties.PropGroup;
import org.elletor.classcollection.server.AbstractApplication;

/**
 * An example class for the tests of ElletorServer
 * 
 * 
 */
public final class TestApplication extends AbstractApplication {

	/**
	 * volatile, so a value written by onCommand is seen by running even from another thread.
	 * transient keeps it out of serialization. It starts empty rather than null.
	 */
	private transient volatile String printThis = "";

	/**
	 * Create this application
	 * @param name name of application
	 * @param description description of application
	 * @param keywords keywords describing this application
	 * @param settings the settings for this server application 
	 */
	public TestApplication(final String name, final String description, final String keywords, final PropGroup settings) {
		super(name, description, keywords, settings);
	}

	@Override
	protected void onStart() throws Exception {
		// Read once at start. Later changes come only through onCommand.
		printThis = getSettings().getPropValue("printThis");
	}

	@Override
	protected void onStarted() throws Exception {
		//Nothing to do in this example
	}

	@Override
	protected void running() throws Exception {
		//Print the text and sleep
		log(Constants.ECHO, printThis);
		// Each call prints once, then pauses 10 s (10000 ms).
		sleep(10000);
	}

	@Override
	protected void onStop() throws Exception {
		//Nothing to do in this example
	}

	@Override
	protected void onStopped() throws Exception {
		//Nothing to do in this example
	}

	@Override
	protected void onException(final Exception e) {
		//Nothing to do in this example
	}
	
	@Override
	protected String onCommand(final String command) throws Exception {
		//Set the new text, wakeup the main loop and return answer
		printThis = command;
		// The text is assigned before wakeup, so the woken loop prints the new value, not the old
		// one.
		wakeup();
		return "Text is changed!";
	}
}
